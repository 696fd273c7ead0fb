package com.smart.utils.remoteconf.config;

import com.smart.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote auto boost settings, parsed from auto_boost_configure ({"e":enable,"i":interval ms,
 * "rs":RAM percent threshold,"mc":daily max count,"mv":maxVersionCode}). Unreadable config reads
 * as disabled.
 */
public class AutoBoostConfigure {
    public boolean enable;
    public long interval;
    public int ramShreshold;
    public int maxCount;
    /** -1 means no version cap. */
    public int maxVersionCode = -1;

    public static AutoBoostConfigure getCurrentConfigure() {
        AutoBoostConfigure configure = new AutoBoostConfigure();
        try {
            JSONObject o = new JSONObject(ConfContainerHolderSingleton.getAutoBoostConfigure());
            configure.enable = o.optInt("e") > 0;
            configure.interval = o.optLong("i");
            configure.ramShreshold = o.optInt("rs");
            configure.maxCount = o.optInt("mc");
            configure.maxVersionCode = o.optInt("mv", -1);
        } catch (JSONException e) {
            // unreadable config stays disabled
        }
        return configure;
    }
}
