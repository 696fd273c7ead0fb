package com.smart.clean;

import android.app.ActivityManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command's phone, where stopping an app (killBackgroundProcesses) is recorded and its
 * services are no longer listed as running. The record belongs to the test's application: a new
 * one starts empty.
 */
@Implements(ActivityManager.class)
public class RunningAppsShadow extends StartApp.ProcessMemory {
    private static Object application;
    private static final List<String> stopped = new ArrayList<>();

    /** The packages stopped so far, in order. */
    public static synchronized List<String> stopped() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            stopped.clear();
        }
        return stopped;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        stopped().add(packageName);
    }

    @Implementation
    @Override
    protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ActivityManager.RunningServiceInfo service : super.getRunningServices(maxNum)) {
            if (!stopped().contains(service.service.getPackageName())) {
                running.add(service);
            }
        }
        return running;
    }
}
