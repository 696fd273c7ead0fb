package com.smart.utils.remoteconf.config;

import com.smart.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote forced update, parsed from force_update_config ({"enable":0|1,"packageName":the app to
 * install,"utm":referrer source}). Unreadable config reads as disabled.
 */
public class ForceUpdateConfigure {
    public boolean enable;
    public String packageName = "";
    public String utm = "";

    public static ForceUpdateConfigure getCurrentConfigure() {
        ForceUpdateConfigure configure = new ForceUpdateConfigure();
        try {
            JSONObject o = new JSONObject(ConfContainerHolderSingleton.getForceUpdateConfig());
            configure.enable = o.optInt("enable") > 0;
            configure.packageName = o.optString("packageName");
            configure.utm = o.optString("utm");
        } catch (JSONException e) {
            // unreadable config stays disabled
        }
        return configure;
    }
}
