package com.smart.lock.app.helper;

import android.content.Context;

public class LocalUtil {

    /**
     * Whether the system language differs from the one recorded last time; the current one is
     * recorded.
     */
    public static boolean checkAndRecordLocale(Context context) {
        String locale = context.getResources().getConfiguration().locale.toString();
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        boolean changed = !locale.equals(preferences.getString("last_locale", locale));
        preferences.putString("last_locale", locale);
        return changed;
    }
}
