package com.smart.lock.app.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app-lock screens: onCreate shows getLayoutId(), then finds the views (initViews), fills them
 * (initData) and hooks up their listeners (bindListeners), in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initData();
        bindListeners();
    }

    public abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void bindListeners();
}
