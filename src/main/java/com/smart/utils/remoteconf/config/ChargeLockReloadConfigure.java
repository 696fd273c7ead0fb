package com.smart.utils.remoteconf.config;

import com.smart.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote reload of the lock screen ad, parsed from charge_lock_reload_config
 * ({"enable":0|1,"interval":ms,"maxcount":n}). Unreadable config reads as disabled.
 */
public class ChargeLockReloadConfigure {
    public boolean enable;
    public long interval;
    public int maxCount;

    public static ChargeLockReloadConfigure getCurrentConfigure() {
        ChargeLockReloadConfigure configure = new ChargeLockReloadConfigure();
        try {
            JSONObject o = new JSONObject(ConfContainerHolderSingleton.getChargeLockReloadConfig());
            configure.enable = o.optInt("enable") > 0;
            configure.interval = o.optLong("interval");
            configure.maxCount = o.optInt("maxcount");
        } catch (JSONException e) {
            // unreadable config stays disabled
        }
        return configure;
    }
}
