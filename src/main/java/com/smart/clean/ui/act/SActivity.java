/*
 * Hosts SettingFragment under a toolbar and logs the entry point when the intent carries one. The
 * toolbar's Up button closes the activity; other menu items go to the superclass.
 */
package com.smart.clean.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.fragment.SettingFragment;
import com.smart.utils.stats.Analytics;

/**
 * Display settings inside an Activity with a single toolbar
 * Settings fragment is contained in fragment container.
 */
public class SActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Intent intent = getIntent();
        // Unlike the boost screen, nothing is logged and no default label is used when the extra
        // is missing.
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.logSettingsEntry(entryPoint);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_settings_label);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Put the settings fragment into the container
        FragmentTransaction transaction;
        transaction = getSupportFragmentManager()
                .beginTransaction();
        // Runs on every creation, including recreation, so a restored fragment under this
        // container is replaced by a new SettingFragment instance.
        transaction.replace(R.id.container, new SettingFragment(), "MySettingFragment");
        transaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls see the newest intent. onCreate does not run again for it,
        // so no entry point is logged for a reused instance.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
