package com.smart.lock.app.helper;

import android.content.Context;

/**
 * Sets up the app-lock module inside the app that hosts it, before its screens show: the logo is
 * the host app's icon unless one was given.
 */
public class LockInitializer {

    public static void init(Context context) {
        if (AppLockIconHolder.appLockIcon == 0) {
            AppLockIconHolder.appLockIcon = context.getApplicationInfo().icon;
        }
    }
}
