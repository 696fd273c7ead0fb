/*
 * Checks the settings screen SActivity: the rows it lists and what each switch reaches, namely the
 * home's temperature unit, the notification tools of StayService, the charging screen CLActivity,
 * the boost shortcut and the about and privacy screens, and how the floating window rows ask for
 * usage access and the overlay and are undone when refused. The first test feeds the temperature
 * monitor through a cache file that stopService deletes. charger sends the battery broadcasts for
 * plugging in or out, idles the main looper and drains the started screens, so each call reports
 * only what its own broadcasts opened.
 */
package com.smart.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.CpuTemperatureMonitor;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.svc.StayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the first test starts the service; stopService destroys it when set, so its
     * notification and receivers do not reach later tests.
     */
    private ServiceController<StayService> service;
    /**
     * The CPU temperature is read from this file once AppSettings points at it.
     */
    private final File thermal = new File(app.getCacheDir(), "temp");

    @After
    public void stopService() {
        // the temperature monitor, a process-wide singleton, keeps reading this file: later tests find the CPU cool
        thermal.delete();
        if (service != null) {
            service.destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plugs the charger in (at 50%) or pulls it out, and tells whether the lock screen opened. */
    private boolean charger(boolean plugged) {
        // A source of 0 in EXTRA_PLUGGED means no charger.
        int source = plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0;
        // The sticky broadcast sets the battery state that receivers read when they register or
        // react; the power broadcast after it is the event that makes the charging screen open.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, source)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(plugged ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
        // Idling delivers the broadcasts before the started screens are read.
        idle();
        boolean locked = false;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The |= keeps a single CLActivity start among the drained screens as true; draining
            // leaves the queue empty for the next call.
            locked |= CLActivity.class.getName().equals(started.getComponent().getClassName());
        }
        return locked;
    }

    @Test
    public void settingsListTheirRowsAndReachTheFeaturesTheyControl() throws Exception {
        // a CPU at 52 degrees; the app at start-up: remote config loaded, its service running, home open
        Files.write(thermal.toPath(), "52000".getBytes());
        // From here the monitor's readings come from the file: 52000 read as 52 °C becomes 52 ×
        // 1.8 + 32 = 125.6 °F, the figure checked below.
        new AppSettings(app).setCpuTempPath(thermal.getPath());
        // the monitor is a process-wide singleton, which an earlier test may have bound to its own app;
        // the floating window, another one, stays off so that it keeps no figure of this test's
        CpuTemperatureMonitor.getInstance().init(app);
        new AppSettings(app).setFloatingSettingInit(true);
        idle();
        // The service that start-up asked for is taken from the started-services queue and run
        // through onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(StayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The home is built first so that its temperature view is there to follow the unit change.
        HMActivity home = Robolectric.buildActivity(HMActivity.class).setup().get();
        SActivity activity = Robolectric.buildActivity(SActivity.class).setup().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("MySettingFragment");
        PreferenceGroupAdapter rows = (PreferenceGroupAdapter) settings.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        // The adapter holds the rows in the order shown, so the list below also fixes their order.
        for (int i = 0; i < rows.getItemCount(); i++) {
            titles.add(rows.getItem(i).getTitle().toString());
        }
        assertEquals("[Notification bar tools, Floating Window, Floating window on the home screen only, Smart Charging, "
                + "Charge report, Auto Boost, One-tap Boost, Temperature unit, Notification Cleaner, About]", titles.toString());

        // the home's temperature follows the unit at its next reading
        ((ListPreference) settings.findPreference("temp_unit")).setValue("℉");
        // Three seconds let the home's next temperature reading run with the new unit.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("125.6℉", ((TextView) home.findViewById(R.id.home_temp)).getText().toString());

        // the notification bar tools go with their switch
        settings.findPreference("enable_notification").performClick();
        idle();
        // The click flips the switch, and the service leaving the foreground shows its
        // notification bar tools went with it.
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        // the charging lock screen opens on plugging in only while its switch is on
        settings.findPreference("enable_screen_lock").performClick();
        assertTrue(charger(true));
        // Unplugging between the two checks lets the second plug-in be a new event; charger also
        // drains any screen it opened.
        charger(false);
        settings.findPreference("enable_screen_lock").performClick();
        // With the switch flipped back, the same plug-in opens no CLActivity.
        assertFalse(charger(true));
        charger(false);

        // the one-tap boost shortcut leaves the launcher with its switch
        settings.findPreference("enable_boost_charge").performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked, since earlier steps also sent broadcasts.
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(sent.size() - 1).getAction());

        // about, and from there the privacy policy
        settings.findPreference("key_about_us").performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AIActivity.class.getName(), about.getComponent().getClassName());
        AIActivity aboutScreen = Robolectric.buildActivity(AIActivity.class, about).setup().get();
        // The terms row of the about screen opens PIActivity, which is then built to show it
        // starts with that intent.
        aboutScreen.findViewById(R.id.terms).performClick();
        Intent privacy = shadowOf(aboutScreen).getNextStartedActivity();
        assertEquals(PIActivity.class.getName(), privacy.getComponent().getClassName());
        Robolectric.buildActivity(PIActivity.class, privacy).setup();
    }

    @Test
    public void floatingWindowOnTheHomeScreenOnlyAsksForUsageAccessAndIsUndoneWithoutIt() {
        // Idling first applies the start-up work, as in the other tests, before the screen is
        // built.
        idle();
        // Usage access is refused for the app's uid, so turning the row on makes the screen ask
        // for it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<SActivity> controller = Robolectric.buildActivity(SActivity.class).setup();
        SActivity activity = controller.get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("MySettingFragment");
        settings.findPreference("enable_floating_only_home").performClick();
        AppSettings values = new AppSettings(app);
        // Both values are saved by the click, before any answer to the access request arrives.
        assertTrue(values.isFloatingWindowEnabled() && values.isFloatingOnlyHome());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.getAction());

        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        // A cancelled request undoes only the home-only option; the floating window itself stays
        // on.
        assertFalse(values.isFloatingOnlyHome());
        assertTrue(values.isFloatingWindowEnabled());

        // access granted once the screen has closed reaches nothing of it
        controller.pause().stop().destroy();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertFalse(values.isFloatingOnlyHome());
    }

    @Test
    public void floatingWindowAsksForTheOverlayAndIsTurnedOffWithoutIt() {
        idle();
        // The overlay is refused for this process's uid, so a floating window that is on makes the
        // settings screen ask for it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // turned on from a home card, the window has the settings screen ask for the overlay
        AppSettings values = new AppSettings(app);
        values.setFloatingWindowEnabled(true);
        // Building the screen with the window already on starts the overlay request at once,
        // without a click.
        SActivity activity = Robolectric.buildActivity(SActivity.class).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        // A cancelled overlay request turns the window off and shows the deny reminder as a toast.
        assertFalse(values.isFloatingWindowEnabled());
        assertEquals(app.getString(R.string.permission_reminder_deny), ShadowToast.getTextOfLatestToast());

        // its switch asks again
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("MySettingFragment");
        settings.findPreference("enable_floating_window").performClick();
        // The switch is off after the refusal, so a click turns it on and the overlay is asked for
        // again.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
