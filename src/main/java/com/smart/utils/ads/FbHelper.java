/*
 * Remembers, per key in the fb_helper preferences, when a request last ended in no fill, and says
 * whether that was under 30 seconds ago.
 */
package com.smart.utils.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.smart.utils.log.Logger;

public class FbHelper {
    private SharedPreferences prefs;
    private String key;

    public FbHelper(Context ctx, String key) {
        this.prefs = ctx.getSharedPreferences("fb_helper", 0);
        this.key = key;
    }

    public void recordNoFill() {
        Logger.debug("FbHelper", "updateLastNoFillTime");
        prefs.edit()
                .putLong(this.key, System.currentTimeMillis())
                .apply();
    }

    public boolean hasNoFill() {
        // An unset key reads 0, giving a huge diff and false; recorded at 1000 ms and checked at
        // 21000 ms, diff is 20000 and the result is true.
        long diff = (System.currentTimeMillis() - prefs.getLong(this.key, 0));
        Logger.debug("FbNativeAdLoader", "hasNoFill = " + diff);
        // a no-fill recorded within the last 30 seconds still counts
        return diff < 30000;
    }
}
