/*
 * Reacts to a broadcast by setting up a one-shot battery-saver check when auto boost is off, auto
 * saver is on and the SDK level is 23 or lower. onReceive asks BatteryMonitor to post its monitor
 * work and gives MemoryCleanManager a main-thread Handler. When that handler later receives what
 * code 12, trySaveApps matches the junk list against running apps and stores the matches in
 * BatteryAppHelper. Only after that does SDActivity start. With auto boost on, the receiver only
 * writes a log line.
 */
package com.smart.clean.ui.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.smart.clean.mod.BatteryAppHelper;
import com.smart.clean.mod.BatteryMonitor;
import com.smart.clean.mod.CollectedItem;
import com.smart.clean.mod.memory.MemoryCleanManager;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.act.SDActivity;
import com.smart.clean.ui.util.AppOrderHelper;
import com.smart.clean.ui.util.AutoBoostUtils;
import com.smart.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoSaverReceiver extends BroadcastReceiver {
    /**
     * Keeps only junk items that are not ignored and whose package is running. Returns true when
     * at least one matches. BatteryAppHelper then gets the matched running apps, and the minutes
     * that stopping them gains.
     */
    private boolean trySaveApps() {
        List<CollectedItem> junkItems = BatteryMonitor.getInstance().getJunkList();

        List<CollectedItem> junkItemsTmp = new ArrayList<>();
        List<RunningAppInfo> apps = new ArrayList<>();
        // Indexed by package name; if two running entries share a package, the later one wins.
        Map<String, RunningAppInfo> runningAppInfoMap = new HashMap<>();
        apps.addAll(MemoryCleanManager.instance.getRunningApps());
        if (apps != null && apps.size() > 0) {
            for (RunningAppInfo app : apps) {
                runningAppInfoMap.put(app.packageName, app);
            }
        }
        // The list is reused: from here it holds only the running apps that match junk items, in
        // junk-list order, so it lines up with junkItemsTmp.
        apps.clear();
        for (CollectedItem item : junkItems) {
            // Ignored items are skipped even when their app is running; a package listed twice in
            // the junk list is added twice.
            if (!item.ignored && runningAppInfoMap.containsKey(item.getPackageName())) {
                apps.add(runningAppInfoMap.get(item.getPackageName()));
                junkItemsTmp.add(item);
            }
        }
        Logger.log("AutoSaverReceiver", "saver apps:" + apps);
        if (apps != null && apps.size() > 0) {
            BatteryAppHelper.setApps(apps);
            BatteryAppHelper.setCollected(AppOrderHelper.order(junkItemsTmp));
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        final Context appContext = context.getApplicationContext();
        Logger.log("AutoSaverReceiver", "onReceive:" + action);
        if (AutoBoostUtils.isAutoBoostEnabled(appContext)) {
            Logger.log("AutoSaverReceiver", "auto boost enable do auto boost");
        } else {
            if (Build.VERSION.SDK_INT <= 23) {
                if (AppOrderHelper.isAutoSaverEnabled(appContext)) {
                    final Intent saverIntent = new Intent(appContext, SDActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    saverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    saverIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    // Runs on the main thread; only what code 12 acts, the same code
                    // FastBoostReceiver logs as MSG_ON_GET_FINISHED.
                    Handler handler = new Handler(Looper.getMainLooper()) {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Logger.log("AutoSaverReceiver", "msg.what = " + msg.what);
                            switch (msg.what) {
                                case 12:
                                    if (trySaveApps()) {
                                        Logger.log("AutoSaverReceiver", "to show battery saver");
                                        // SDActivity opens only after BatteryAppHelper has been
                                        // filled, so the screen reads the data stored just above.
                                        appContext.startActivity(saverIntent);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    // Nothing opens here; the launch waits until the handler registered next
                    // receives message 12.
                    BatteryMonitor.getInstance().postMonitor();
                    MemoryCleanManager.instance.setHandler(handler);
                }
            }
        }
    }


}
