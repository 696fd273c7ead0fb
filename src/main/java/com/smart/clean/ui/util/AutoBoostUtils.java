package com.smart.clean.ui.util;

import android.content.Context;
import android.os.Build;

import com.smart.clean.ui.settings.AppSettings;

public class AutoBoostUtils {

    /**
     * True when the user has auto boost on and MemoryScanner's monitor has set the trigger: memory
     * use reached the configured threshold with the interval passed and the daily count not used
     * up.
     */
    public static boolean isAutoBoostEnabled(Context context) {
        AppSettings settings = new AppSettings(context);
        return settings.isAutoBoostEnabled() && settings.isAutoBoostTrigger();
    }

    /**
     * Up to API 23 the scan reads each app's process and icon, which the boost screen flies in as
     * it stops them, so it can open at once. Above that the scan finds apps through their running
     * services and gives no icons, so the apps are first listed in the bottom sheet.
     */
    public static boolean isDirectBoostAvailable(Context context) {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }
}
