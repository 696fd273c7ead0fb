package com.smart.clean.mod;

import com.smart.clean.mod.memory.RunningAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the apps to stop, and the minutes that stopping them gains, from the battery analysis (or
 * AutoSaverReceiver) to the saver prompt and the optimizer.
 */
public class BatteryAppHelper {
    private static List<RunningAppInfo> apps = new ArrayList<>();
    private static int collected;

    public static void setApps(List<RunningAppInfo> runningApps) {
        apps = new ArrayList<>(runningApps);
    }

    public static List<RunningAppInfo> getApps() {
        return apps;
    }

    public static void setCollected(int minutes) {
        collected = minutes;
    }

    public static int getCollected() {
        return collected;
    }

    /**
     * Leaves no app to stop.
     */
    public static void reset() {
        apps = new ArrayList<>();
    }
}
