/*
 * Tracks power plug and unplug to manage charging sessions and the screens that follow. Power
 * connected is handled once per plug through the static connected flag. It may start a session in
 * AppSettings, preload the lock-screen ad and open CLActivity. Power disconnected ends the
 * session; both it and user present post HideSmartLockEvent, reset the flag, then fire one
 * follow-up: an auto-boost broadcast, an auto-saver broadcast, or CMActivity.
 */
package com.smart.clean.ui.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.smart.clean.event.HideSmartLockEvent;
import com.smart.clean.mod.BatteryMonitor;
import com.smart.clean.ui.act.CLActivity;
import com.smart.clean.ui.act.CMActivity;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.AppOrderHelper;
import com.smart.clean.ui.util.AutoBoostUtils;
import com.smart.clean.ui.util.ChargeStateUtils;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class UsbConnectionReceiver extends BroadcastReceiver {
    /**
     * Static, so it lasts only while the process lives; it drops repeated power-connected
     * broadcasts until a disconnect or user present resets it.
     */
    private static boolean connected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("UsbConnectionReceiver", "onReceiver:" + intent.getAction());
        String action = intent.getAction();
        // Stays true for a disconnect, so the charge monitor can open on unplug; only user present
        // with no charging detected clears it.
        boolean is_charging = true;
        AppSettings appSettings = new AppSettings(context);
        BatteryMonitor monitor = BatteryMonitor.getInstance();
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            if (connected) {
                Logger.log("UsbConnectionReceiver", "already connected");
                return;
            }
            connected = true;
            Logger.log("UsbConnectionReceiver", "connected");
            Logger.log("UsbConnectionReceiver", "onReceive is screen Lock enabled:" + appSettings.isScreenLockEnabled() + "  charging:" + BatteryMonitor.getInstance().isCharging());
            if (monitor != null && monitor.isCharging()) {
                // Same start rule as BatteryInfoReceiver, but the level comes from BatteryMonitor
                // rather than from the intent.
                if (!appSettings.isCharging()) {
                    Logger.log("UsbConnectionReceiver", "set charging start");
                    appSettings.setCharging(true);
                    appSettings.saveChargingStartTime();
                    appSettings.setBatteryStartPercent(monitor.getChargePercent());
                    if (monitor.getChargePercent() == 100) {
                        Logger.log("UsbConnectionReceiver", "set charging ok");
                        appSettings.saveChargingOkTime();
                    }
                }
                // The lock-screen native ad starts loading before CLActivity opens.
                if (ChargeStateUtils.isLockScreenAllowed(context) && appSettings.isScreenLockEnabled()) {
                    NativeModel.getInstance(context, NativeModel.lockScreenNative).loadNative(context.getApplicationContext(), com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                    CLActivity.start(context);
                }
            }
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED) || action.equals(Intent.ACTION_USER_PRESENT)) {
            if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                if (appSettings.isCharging()) {
                    Logger.log("UsbConnectionReceiver", "set charging start");
                    appSettings.setCharging(false);
                }
                // End time and end percent are saved on every disconnect, even when no session was
                // marked as started.
                appSettings.saveChargingEndTime();
                if (monitor != null) {
                    appSettings.setBatteryEndPercent(monitor.getChargePercent());
                }
            } else {
                // if action equals ACTION_USER_PRESENT
                if (monitor == null || !monitor.isCharging()) {
                    is_charging = false;
                }
            }
            EventBus.getDefault().post(new HideSmartLockEvent());
            // User present also resets this, so a later power-connected broadcast is handled again
            // even while the device stays plugged in.
            connected = false;
            Logger.log("UsbConnectionReceiver", "disconnected");
            if (AutoBoostUtils.isAutoBoostEnabled(context)) {
                Logger.log("UsbConnectionReceiver", "auto boost enable do auto boost");
                context.sendBroadcast(new Intent("com.superclean.optimizer.a.action.autoBoost"));
            } else {
                // M is API 23, the same limit AutoSaverReceiver checks before acting on the
                // auto-saver broadcast sent here.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    if (AppOrderHelper.isAutoSaverEnabled(context)) {
                        Logger.log("UsbConnectionReceiver", "auto saver enable do auto saver");
                        context.sendBroadcast(new Intent("com.superclean.optimizer.a.action.autoSaver"));
                        // Returning skips the charge-monitor screen, so at most one follow-up runs
                        // per broadcast.
                        return;
                    }
                }
                if (is_charging && ChargeStateUtils.isChargeMonitorEnabled(context)) {
                    final Intent cmActIntent = new Intent(context, CMActivity.class);
                    cmActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    cmActIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // The count is raised before the launch, so it counts attempts to open
                    // CMActivity.
                    appSettings.setCurrentChargeMonitorCount(appSettings.getCurrentChargeMonitorCount() + 1);
                    context.startActivity(cmActIntent);
                }
            }
        }
    }
}
