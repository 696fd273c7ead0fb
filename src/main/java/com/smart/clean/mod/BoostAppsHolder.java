package com.smart.clean.mod;

import com.smart.clean.mod.memory.RunningAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the scanned apps, with their selection, from the boost scanning screen to the result
 * screen that stops them.
 */
public class BoostAppsHolder {
    private static final BoostAppsHolder instance = new BoostAppsHolder();

    private List<RunningAppInfo> apps = new ArrayList<>();

    private BoostAppsHolder() {
    }

    public static BoostAppsHolder getInstance() {
        return instance;
    }

    public List<RunningAppInfo> getApps() {
        return apps;
    }

    public void setApps(List<RunningAppInfo> apps) {
        this.apps = apps;
    }
}
