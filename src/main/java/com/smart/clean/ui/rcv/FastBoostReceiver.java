/*
 * Runs one auto boost per broadcast when auto boost is enabled. It raises and reports the
 * fast-boost count, then either opens FBActivity right away or registers a main-thread Handler
 * with MemoryCleanManager that opens BDActivity on message 12. With auto boost off it only logs.
 */
package com.smart.clean.ui.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.smart.clean.mod.memory.MemoryCleanManager;
import com.smart.clean.ui.act.BDActivity;
import com.smart.clean.ui.act.FBActivity;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.AutoBoostUtils;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

public class FastBoostReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        final Context appContext = context.getApplicationContext();
        Logger.log("FastBoostReceiver", "onReceive:" + action);
        if (AutoBoostUtils.isAutoBoostEnabled(appContext)) {
            AppSettings appSettings = new AppSettings(appContext);
            // Example: a stored count of 3 is saved as 4 and 4 is reported; the trigger flag is
            // cleared and the time stamped before any screen opens.
            int count = appSettings.getCurrentFastBoostCount() ;
            appSettings.setAutoBoostTrigger(false);
            appSettings.saveLastAutoBoostTime();
            appSettings.setCurrentFastBoostCount(count + 1);
            Analytics.reportFastBoostCount(appContext, count + 1);
            // The direct path opens FBActivity at once, tagged with the DirectAutoBoost entry
            // point; otherwise the launch waits on MemoryCleanManager.
            if (AutoBoostUtils.isDirectBoostAvailable(appContext)) {
                Intent fbActIntent = new Intent(appContext, FBActivity.class);
                fbActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fbActIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                fbActIntent.putExtra("entry_point", "DirectAutoBoost");
                context.startActivity(fbActIntent);
            } else {
                final Intent directIntent = new Intent(appContext, BDActivity.class);
                directIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                directIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                Handler handler = new Handler(Looper.getMainLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        Logger.log("FastBoostReceiver", "msg.what = " + msg.what);
                        switch (msg.what) {
                            case 12:
                                // Opens BDActivity without checking the running-app results,
                                // unlike AutoSaverReceiver's handler for the same code.
                                appContext.startActivity(directIntent);
                                Logger.log("FastBoostReceiver", "MSG_ON_GET_FINISHED");
                                break;
                            default:
                                break;
                        }
                    }
                };
                // Registering the handler is all this branch does; if message 12 never arrives, no
                // screen opens.
                MemoryCleanManager.instance.setHandler(handler);
            }
        } else {
            Logger.log("FastBoostReceiver", "auto boost disable");
        }
    }
}
