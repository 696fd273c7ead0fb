package com.smart.clean;

import com.smart.clean.ui.util.FloatingWindowManager;
import com.smart.lock.app.helper.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric starts this in place of CleanApplication (its "Test" prefix rule). All tests share
 * one process, where each test starts the app again; as a new process would, each test gets a new
 * event bus, so that what a test left registered (the app's monitors, its screens) is not
 * registered twice or told of the next test's events, and a new app-lock preference holder, so that
 * it reads the new test's preferences; the floating window a test left showing is closed and a new
 * one is made for the next test's windows.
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
        FloatingWindowManager.getInstance().hide();
        try {
            reset(EventBus.class, "defaultInstance");
            reset(PreferenceHelper.class, "instance");
            reset(FloatingWindowManager.class, "instance");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reset(Class<?> type, String staticField) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }
}
