package com.smart.clean;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric starts this in place of CleanApplication (its "Test" prefix rule). All tests share
 * one process, where each test starts the app again; as a new process would, each test gets a new
 * event bus, so that what a test left registered (the app's monitors, its screens) is not
 * registered twice or told of the next test's events.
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
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
