/*
 * Wraps the private "app_lock" SharedPreferences in one lazily created instance built on LitePal's
 * application context, so any caller can read or write app lock's flags and strings without a
 * Context of its own. Every put goes through apply(), which returns before the value reaches disk.
 */
package com.smart.lock.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.litepal.LitePalApplication;

/**
 * App lock's own preferences. "is_lock" stays true until app lock has been set up.
 */
public class PreferenceHelper {
    private static PreferenceHelper instance;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences("app_lock", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads making the first call cannot build two instances;
     * LitePalApplication's context must already be set when the first call arrives.
     */
    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper(LitePalApplication.getContext());
        }
        return instance;
    }

    public boolean getBooleanWithDefault(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Inverted flag: with no "is_lock" stored the default true gives false (off), and only storing
     * false for "is_lock" turns this true.
     */
    public boolean isAppLockOn() {
        return !getBooleanWithDefault("is_lock", true);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
