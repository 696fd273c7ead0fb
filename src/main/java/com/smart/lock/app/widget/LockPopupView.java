package com.smart.lock.app.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup over the lock screen of packageName, showing the given root view.
 */
public class LockPopupView extends PopupWindow {

    public LockPopupView(View root, Activity activity, String packageName, boolean focusable) {
        super(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
    }
}
