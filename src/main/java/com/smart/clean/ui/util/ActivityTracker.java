package com.smart.clean.ui.util;

import android.content.Context;

import com.smart.utils.stats.Analytics;

public class ActivityTracker {

    /**
     * Reports that a screen or service of the app has run, under its name.
     */
    public static void track(Context context, String name) {
        Analytics.trackEvent(context, name);
    }
}
