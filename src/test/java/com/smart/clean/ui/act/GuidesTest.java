/*
 * Checks each guide screen: its button turns on the features it offers in AppSettings and opens
 * HMActivity next. loadRemoteConfig idles the main looper before every test so the config loaded
 * at start-up is applied, then keeps the application and an AppSettings over it. assertOpened pops
 * the next intent that a screen started and compares its target class, so each call looks at one
 * more started screen.
 */
package com.smart.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** Each feature guide turns on what it offers and goes on to home. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    private Application app;
    private AppSettings settings;

    @Before
    public void loadRemoteConfig() {
        // the shipped remote config, which the app loads at start, turns the guided features on
        shadowOf(Looper.getMainLooper()).idle();
        app = RuntimeEnvironment.getApplication();
        settings = new AppSettings(app);
    }

    private static void assertOpened(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so calling this twice on one
        // screen checks two starts in order.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsTheAutoBoostGuideWhichTurnsAutoBoostOn() {
        Activity splash = Robolectric.buildActivity(CVActivity.class).setup().get();
        // Six seconds let the splash's delayed step fire, and on a first launch it opens
        // FBGActivity.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertOpened(splash, FBGActivity.class);
        assertTrue(settings.isAutoBoostGuided());

        Activity guide = Robolectric.buildActivity(FBGActivity.class).setup().get();
        // The feature is still off here, so the switch seen after the click comes from the button.
        assertFalse(settings.isAutoBoostEnabled());
        guide.findViewById(R.id.open_btn).performClick();
        assertTrue(settings.isAutoBoostEnabled());
        assertOpened(guide, HMActivity.class);
        // The guide finishes itself, so going back does not return to it.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void combinedGuideTurnsOnAutoBoostTheLockScreenAndTheChargeReport() {
        Activity guide = Robolectric.buildActivity(CombinedGuideActivity.class).setup().get();
        guide.findViewById(R.id.open_btn).performClick();
        assertTrue(settings.isAutoBoostEnabled());
        assertTrue(settings.isScreenLockEnabled());
        assertTrue(settings.isChargeMonitorEnabled());
        assertOpened(guide, HMActivity.class);
    }

    @Test
    public void notificationCleanerGuideAsksForListenerAccessAndTurnsTheCleanerOn() {
        Activity guide = Robolectric.buildActivity(NCGActivity.class).setup().get();
        guide.findViewById(R.id.enable_button).performClick();
        // The guide asks for listener access with a request for a result, so the intent is taken
        // from the for-result queue.
        Intent access = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", access.getAction());
        // Until access comes back the cleaner stays off.
        assertFalse(settings.isNotificationClean());

        // The enabled listeners setting holds flattened component names, "package/class", so this
        // entry grants the app's listener service access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.smart.clean.ui.svc.NotificationCleanMonitor");
        // Handing back RESULT_OK makes the guide check access again, which now finds the entry
        // written above.
        shadowOf(guide).receiveResult(access, Activity.RESULT_OK, null);
        assertTrue(settings.isNotificationClean());
        assertOpened(guide, HMActivity.class);
    }
}
