/*
 * Drives StayService and the screens it opens: the ongoing notification's buttons, the memory
 * reminder, the floating memory window, the charging lock screen with its charge report, and the
 * lock screen's own off switch. setUp fixes the memory figures and a sticky battery state before
 * anything runs. startService takes the service from the app's own start request and must run
 * before the service is used. tearDown hides the floating window, a singleton that outlives each
 * test, and destroys the service if one was started.
 */
package com.smart.clean.ui.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.act.CLActivity;
import com.smart.clean.ui.act.CMActivity;
import com.smart.clean.ui.act.HMActivity;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.FloatingWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StayServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until startService runs; the lock-screen menu test never starts the service,
     * hence the null check in tearDown.
     */
    private ServiceController<StayService> service;

    @Before
    public void setUp() {
        // 87% of the memory in use
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total with 512 MiB free gives (4096 − 512) / 4096 = 87.5% in use, which the
        // screens below show as 87.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // A sticky battery intent at 60% on battery, so a receiver registered for battery changes
        // gets a current state straight away.
        app.sendStickyBroadcast(battery(60, 0));
    }

    @After
    public void tearDown() {
        FloatingWindowManager.getInstance().hide();
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * The scale is fixed at 100, so the level reads as a percent; the status is charging only when
     * a plug type other than 0 is given.
     */
    private static Intent battery(int level, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged != 0 ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    /** Runs the service that the app starts at start-up, once the app has loaded its remote config. */
    private void startService() {
        // The first idle lets the app's start-up work run, and that work is what requests the
        // service; the second lets the service's posted work finish after startCommand.
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(StayService.class.getName(), start.getComponent().getClassName());
        // The service is created with the intent the app sent, then given that start with flags 0
        // and start id 1.
        service = Robolectric.buildService(StayService.class, start).create().startCommand(0, 1);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until done, for up to 2 s: some of the work runs on other threads. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so nothing waits when it already holds; if
        // it never holds the loop just ends and the caller's assertion reports the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Searches depth-first with children in order, returning the first ListView found anywhere
        // under the view, or null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void ongoingNotificationButtonsOpenTheirScreens() {
        startService();
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflating the notification's remote views into real views lets the test click the
        // buttons and catch the intent each one fires.
        View bar = ongoing.contentView.apply(app, new FrameLayout(app));
        int[] buttons = {R.id.btn_junk_clean, R.id.btn_boost, R.id.btn_cooler, R.id.btn_setting};
        String[] targets = {"Clean", "Boost", "Cooler", "Setting"};
        // buttons and targets are parallel arrays: the i-th button must open HMActivity with the
        // i-th destination in "intent_goto".
        for (int i = 0; i < buttons.length; i++) {
            bar.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(HMActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(targets[i], opened.getStringExtra("intent_goto"));
        }
    }

    @Test
    public void reminderAlarmWithMemoryAboveThresholdPostsBoostReminder() throws Exception {
        startService();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms whose saved intent has this action are fired; any other alarm the
            // service scheduled stays pending.
            if ("action_config_phone_boost".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
            }
        }
        // the check runs on the configs' own thread, then asks the service for the reminder
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        // The peek above leaves the start request queued, so this line can take it and deliver it
        // to the already running service as its second start.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        Notification boost = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        View content = boost.contentView.apply(app, new FrameLayout(app));
        // 87.5% shows as "RAM used: 87%", so the figure is not rounded up.
        assertTrue(text(content, R.id.message).startsWith("RAM used: 87%"));
        assertEquals("Boost", shadowOf(boost.contentIntent).getSavedIntent().getStringExtra("intent_goto"));
    }

    @Test
    public void floatingWindowShowsMemoryFigure() throws Exception {
        new AppSettings(app).setFloatingWindowEnabled(true);
        startService();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The floating window is the first view added to the window manager, since the setting was
        // on before the service started.
        View window = windows.getViews().get(0);
        // The figure may only appear after some polling, so the test waits until it reads "87"
        // before asserting.
        idleUntil(() -> "87".equals(text(window, R.id.ram_percent)));
        assertEquals("87", text(window, R.id.ram_percent));

        // turned off in the settings, the window goes at the next poll
        new AppSettings(app).setFloatingWindowEnabled(false);
        // Advancing the looper clock by 500 ms runs any delayed work due in that span, including
        // the poll that removes the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void chargingOpensLockScreenAndUnpluggingOpensChargeReport() {
        AppSettings settings = new AppSettings(app);
        settings.setScreenLockEnabled(true);
        settings.setChargeMonitorEnabled(true);
        startService();
        // plugged in at 57%
        app.sendStickyBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_AC));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(CLActivity.class.getName(), lock.getComponent().getClassName());
        // The lock screen is built from the intent the service sent. It is kept as a controller so
        // the test can later take it through pause, stop and destroy.
        ActivityController<CLActivity> lockScreen = Robolectric.buildActivity(CLActivity.class, lock).setup();
        idle();
        assertEquals("57%", text(lockScreen.get().getWindow().getDecorView(), R.id.battery_level));
        // the screen turned on again while charging
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Each screen-on broadcast while charging starts the lock screen again.
        assertEquals(CLActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // half an hour later, unplugged at 80%
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putLong("charging_start_time", System.currentTimeMillis() - 30 * 60 * 1000).apply();
        // Charged from 57% to 80%, the report's total is 80 − 57 = 23%.
        app.sendStickyBroadcast(battery(80, 0));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertTrue(lockScreen.get().isFinishing());
        // The finished lock screen is taken through its remaining lifecycle steps, so no live
        // activity is left behind before the report is opened.
        lockScreen.pause().stop().destroy();
        Intent report = shadowOf(app).getNextStartedActivity();
        assertNotNull(report);
        // The report intent is only checked for being non-null; the test builds it as CMActivity
        // and reads the figures from its window.
        View figures = Robolectric.buildActivity(CMActivity.class, report).setup().get().getWindow().getDecorView();
        assertEquals("30m", text(figures, R.id.charge_sum_data));
        assertEquals("23%", text(figures, R.id.charge_total));
    }

    @Test
    public void lockScreenMenuTurnsTheLockScreenOff() {
        new AppSettings(app).setScreenLockEnabled(true);
        // The lock screen is opened directly here, without the service.
        ActivityController<CLActivity> lockScreen = Robolectric.buildActivity(CLActivity.class).setup();
        idle();
        lockScreen.get().findViewById(R.id.btn_more).performClick();
        idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The menu opened by btn_more is the last window added, and its list is searched for
        // inside that window.
        ListView menu = findList(windows.getViews().get(windows.getViews().size() - 1));
        // Clicking the first row brings up an AlertDialog, and its positive button is what turns
        // the lock screen off and finishes the activity.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new AppSettings(app).isScreenLockEnabled());
        assertTrue(lockScreen.get().isFinishing());
        lockScreen.pause().stop().destroy();
    }
}
