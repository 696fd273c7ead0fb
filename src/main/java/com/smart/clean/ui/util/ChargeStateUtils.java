package com.smart.clean.ui.util;

import android.content.Context;

import com.smart.utils.remoteconf.config.ChargeLockConfigure;

public class ChargeStateUtils {

    /**
     * Whether the charging lock screen may be offered: the remote charge-lock switch decides, as it
     * does for the guide that turns the lock screen on.
     */
    public static boolean isChargeLockSupported(Context context) {
        return ChargeLockConfigure.getCurrentConfigure().enable;
    }
}
