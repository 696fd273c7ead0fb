/*
 * Stand-in for Facebook's AppEventsLogger (app activation events): records nothing, sends nothing.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
