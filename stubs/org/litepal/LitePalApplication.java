/*
 * Replacement for LitePal's LitePalApplication (LitePal is served by no registry): holds the
 * application context that LitePal's database and the app's callers use. An Application that
 * extends it registers itself; any other calls initialize(Context).
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context context;

    public LitePalApplication() {
        context = this;
    }

    public static void initialize(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LitePal has no application context");
        }
        return context;
    }
}
