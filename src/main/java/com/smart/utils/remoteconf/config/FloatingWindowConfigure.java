package com.smart.utils.remoteconf.config;

import com.smart.utils.remoteconf.ConfContainerHolderSingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote floating window settings, parsed from floating_window_config
 * ({"e":enable,"mv":maxVersionCode,"attr":[attribution statuses],"ms":[media sources]}).
 * Unreadable config reads as disabled.
 */
public class FloatingWindowConfigure {
    public boolean enable;
    /** -1 means no version cap. */
    public int maxVersionCode = -1;
    /** Null when the config names no status: every attribution then matches. */
    public List<String> attributeFilter;
    /** Null when the config names no media source: every source then matches. */
    public List<String> mediaSourceFilter;

    public static FloatingWindowConfigure getCurrentConfigure() {
        FloatingWindowConfigure configure = new FloatingWindowConfigure();
        try {
            JSONObject o = new JSONObject(ConfContainerHolderSingleton.getFloatingWindowConfig());
            configure.enable = o.optInt("e") > 0;
            configure.maxVersionCode = o.optInt("mv", -1);
            configure.attributeFilter = filter(o.optJSONArray("attr"));
            configure.mediaSourceFilter = filter(o.optJSONArray("ms"));
        } catch (JSONException e) {
            // unreadable config stays disabled
        }
        return configure;
    }

    public static boolean enableFloatingWindow() {
        return getCurrentConfigure().enable;
    }

    private static List<String> filter(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
