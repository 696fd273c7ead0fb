/*
 * Stand-in for Google Tag Manager's Container: the key to value map of a container, here read from
 * the default container that the app ships as a raw resource (a JSON object). A key the container
 * lacks reads as 0, false or "".
 */
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    private final JSONObject values;
    private final long lastRefreshTime;

    Container(JSONObject values, long lastRefreshTime) {
        this.values = values;
        this.lastRefreshTime = lastRefreshTime;
    }

    public long getLong(String key) {
        return values.optLong(key);
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key);
    }

    /** An object or array value comes back as its JSON text. */
    public String getString(String key) {
        return values.optString(key);
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }
}
