/*
 * Decides whether the app may run in the current region by passing the device country code and the
 * stored media source to CountryFilter, logging and tracking both first.
 */
package com.smart.clean.ui.util;

import android.content.Context;

import com.smart.clean.ui.settings.AppSettings;
import com.smart.utils.CountryFilter;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

public class LocalUtil {

    public static boolean isAllowedRegion(Context context) {
        if (context == null) {
            return false;
        }
        Context c = context.getApplicationContext();

        String countryCode = CountryCodeProvider.getCountryCode(c);
        // Falls back to an empty string when the settings hold no media source, so CountryFilter
        // never receives null for it.
        String mediaSource = "";
        AppSettings appSettings = new AppSettings(c);
        if (appSettings != null && appSettings.getAfMediaSource() != null) {
            mediaSource = appSettings.getAfMediaSource();
        }
        Logger.log("LocalUtil", "CountryCode_" + countryCode + " MediaSource_" + mediaSource);
        Analytics.trackMessage(context, "CountryCode_" + countryCode + " MediaSource_" + mediaSource);

        return CountryFilter.isAllowed(countryCode, mediaSource);
    }
}
