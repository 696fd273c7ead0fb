package com.smart.clean;

import com.smart.clean.mod.BatteryMonitor;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * Robolectric starts this in place of CleanApplication (its "Test" prefix rule). All tests share
 * one process, where each test starts the app again: BatteryMonitor, which the app registers with
 * the process-wide event bus once per start, leaves the bus after each test.
 */
public class TestCleanApplication extends CleanApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        EventBus.getDefault().unregister(BatteryMonitor.getInstance());
    }
}
