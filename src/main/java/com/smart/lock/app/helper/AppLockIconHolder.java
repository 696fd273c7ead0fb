package com.smart.lock.app.helper;

/**
 * The logo that the app-lock screens show: a drawable id, set by LockInitializer.
 */
public class AppLockIconHolder {
    public static int appLockIcon;
}
