package com.smart.clean.ui.util;

import android.content.Context;

import com.smart.clean.mod.BatteryMonitor;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;
import com.smart.utils.remoteconf.config.ChargeLockConfigure;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChargeStateUtils {

    /**
     * Whether the charging lock screen may be offered: the remote charge-lock switch decides, as it
     * does for the guide that turns the lock screen on.
     */
    public static boolean isChargeLockSupported(Context context) {
        return ChargeLockConfigure.getCurrentConfigure().enable;
    }

    /**
     * Whether the lock screen may open now: the remote charge-lock switches are on, and either the
     * remote config locks the screen at every screen-on or the battery is charging.
     */
    public static boolean isLockScreenAllowed(Context context) {
        return isChargeLockSupported(context) && ConfContainerHolderSingleton.isChargeLockEnabled()
                && (ConfContainerHolderSingleton.isLockAll() || BatteryMonitor.getInstance().isCharging());
    }

    /**
     * MIUI keeps an app from showing its screen over the lock screen until the user allows it in
     * MIUI's own settings, so the lock screen doesn't follow a screen-on there.
     */
    public static boolean isDeviceSupported() {
        return !PermissionUtils.isMiuiRom();
    }

    /**
     * Whether the charge report may open: the user's setting and the remote switch are on, the
     * session has lasted the remote interval, and today's reports stay under the remote count.
     */
    public static boolean isChargeMonitorEnabled(Context context) {
        AppSettings settings = new AppSettings(context);
        return settings.isChargeMonitorEnabled() && ConfContainerHolderSingleton.isChargeMonitorFunctionEnable()
                && System.currentTimeMillis() - settings.getChargingStartTime() >= ConfContainerHolderSingleton.getChargeMonitorInterval()
                && settings.getCurrentChargeMonitorCount() < ConfContainerHolderSingleton.getChargeMonitorMaxCount();
    }

    /** The clock time of a moment, e.g. 09:05. */
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** The time from start to end in hours and minutes, e.g. 1h 05m; minutes alone under an hour. */
    public static String formatDuration(long start, long end) {
        long minutes = Math.max(0, end - start) / 60000;
        if (minutes < 60) {
            return minutes + "m";
        }
        return String.format(Locale.getDefault(), "%dh %02dm", minutes / 60, minutes % 60);
    }
}
