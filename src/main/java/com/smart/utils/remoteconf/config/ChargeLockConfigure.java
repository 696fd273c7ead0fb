package com.smart.utils.remoteconf.config;

import com.smart.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote charging lock screen switch, parsed from charge_lock_config ({"e":enable,...}).
 * Unreadable config reads as disabled.
 */
public class ChargeLockConfigure {
    public boolean enable;

    public static ChargeLockConfigure getCurrentConfigure() {
        ChargeLockConfigure configure = new ChargeLockConfigure();
        try {
            configure.enable = new JSONObject(ConfContainerHolderSingleton.getChargeLockConfig()).optInt("e") > 0;
        } catch (JSONException e) {
            // unreadable config stays disabled
        }
        return configure;
    }
}
