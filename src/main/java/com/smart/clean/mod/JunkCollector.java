package com.smart.clean.mod;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.SystemClock;

import com.android.internal.os.PowerProfile;
import com.smart.clean.mod.whitelist.WhiteList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Estimates how much of the battery drain each running app causes. An app may read neither the
 * battery statistics nor other apps' CPU time, so the estimate rests on what it can see: every
 * running service, for as long as it has run, at the CPU power that the device's power profile
 * gives for active work (a foreground service) or idle work (a background one).
 */
class JunkCollector {
    private Context context;
    private ActivityManager activityManager;
    private PackageManager packageManager;
    private double activePower;
    private double idlePower;

    JunkCollector(Context context) {
        this.context = context.getApplicationContext();
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = this.context.getPackageManager();
        PowerProfile powerProfile = new PowerProfile(this.context);
        activePower = powerProfile.getAveragePower(PowerProfile.POWER_CPU_ACTIVE);
        idlePower = powerProfile.getAveragePower(PowerProfile.POWER_CPU_IDLE);
    }

    /**
     * Each app's share in percent of the drain of all running apps, this one left out. System and
     * white-listed apps count in the total but come back ignored.
     */
    List<CollectedItem> collect() {
        Map<String, Double> drains = new HashMap<>();
        double total = 0;
        long now = SystemClock.elapsedRealtime();
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            String packageName = info.service.getPackageName();
            if (info.uid < Process.FIRST_APPLICATION_UID || packageName.equals(context.getPackageName())) {
                continue;
            }
            // activeSince is on the elapsedRealtime clock; the drain is in mAh.
            double drain = (now - info.activeSince) / 3600000d * (info.foreground ? activePower : idlePower);
            Double sum = drains.get(packageName);
            drains.put(packageName, sum == null ? drain : sum + drain);
            total += drain;
        }
        List<CollectedItem> items = new ArrayList<>();
        for (Map.Entry<String, Double> entry : drains.entrySet()) {
            ApplicationInfo appInfo;
            try {
                appInfo = packageManager.getApplicationInfo(entry.getKey(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            CollectedItem item = new CollectedItem(entry.getKey(), String.valueOf(appInfo.loadLabel(packageManager)),
                    appInfo.loadIcon(packageManager), total > 0 ? entry.getValue() * 100 / total : 0);
            item.ignored = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || WhiteList.getInstance(context).contains(entry.getKey());
            items.add(item);
        }
        return items;
    }
}
