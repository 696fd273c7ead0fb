package com.smart.utils;

import com.smart.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote Facebook ads blacklist, fb_blacklist_config ({"e":enable,"countryCode":[...],
 * "ms":[media sources]}).
 */
public class CountryFilter {

    /**
     * True when the blacklist is on and names the country or the media source, that is when
     * Facebook ads are not to be shown here: callers pass the result on as "disable Facebook".
     * Comparison ignores case.
     */
    public static boolean isAllowed(String countryCode, String mediaSource) {
        try {
            JSONObject config = new JSONObject(ConfContainerHolderSingleton.getFbBlackListConfig());
            return config.optInt("e") > 0
                    && (contains(config.optJSONArray("countryCode"), countryCode)
                    || contains(config.optJSONArray("ms"), mediaSource));
        } catch (JSONException e) {
            return false;
        }
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && value != null && i < array.length(); i++) {
            if (array.optString(i).equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
