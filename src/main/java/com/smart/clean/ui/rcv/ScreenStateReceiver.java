/*
 * Ties lock-screen behaviour to screen power events, checking the same three gates for both, and
 * asks the remote config holder to refresh on every broadcast.
 */
package com.smart.clean.ui.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.clean.ui.act.CLActivity;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.ChargeStateUtils;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;

/**
 * Screen on opens CLActivity when the lock screen is allowed, enabled and supported. Screen off
 * preloads the lock-screen native ad under the same three conditions.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        String action = intent.getAction();
        AppSettings appSettings = new AppSettings(context);
        Logger.log("ScreenStateReceiver", "onReceive ScreenStateReceiver:" + action + ",is screen Lock enabled:" + appSettings.isScreenLockEnabled());

        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            // The checks short-circuit left to right, so device support is checked only when the
            // lock screen is allowed and enabled.
            if (ChargeStateUtils.isLockScreenAllowed(context) && appSettings.isScreenLockEnabled() && ChargeStateUtils.isDeviceSupported()) {
                CLActivity.start(context);
            }
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            if (ChargeStateUtils.isLockScreenAllowed(context) && appSettings.isScreenLockEnabled() && ChargeStateUtils.isDeviceSupported()) {
                // The ad is requested at screen off, ahead of the CLActivity launch that the next
                // screen on may trigger.
                NativeModel.getInstance(context, NativeModel.lockScreenNative).loadNative(appContext, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
            }
        }
        // Runs for every action, including ones that match neither branch.
        ConfContainerHolderSingleton.triggerRefresh();
    }
}
