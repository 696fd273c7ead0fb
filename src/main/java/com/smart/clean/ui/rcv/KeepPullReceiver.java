/*
 * Starts StayService for every broadcast it receives, after logging the action; the action itself
 * does not change what happens.
 */
package com.smart.clean.ui.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.clean.ui.svc.StayService;
import com.smart.utils.log.Logger;

public class KeepPullReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("KeepPullReceiver", "action:" + intent.getAction());
        StayService.start(context);
    }
}
