/*
 * Exercises the notification cleaner: the monitor cancels notifications from apps outside a white
 * list, the cleaner screen lists what it took, and the stored list of apps follows what is
 * installed. Helpers register an app with a launcher entry, push a notification through the
 * monitor and pump the main looper for a while. The first test turns the cleaner on and seeds the
 * app list through NotificationCleanService. It then posts, lists and clears notifications, and
 * finally turns the cleaner off. The second test runs the service twice, once before and once
 * after an app removal and an install.
 */
package com.smart.clean.ui.svc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.notification.AppInfoManager;
import com.smart.clean.mod.notification.SCNotificationAppInfo;
import com.smart.clean.ui.act.NCActivity;
import com.smart.clean.ui.act.NCSActivity;
import com.smart.clean.ui.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanMonitorTest {

    /**
     * The shadow package manager keeps the launcher entry apart from the package, so removing an
     * app takes both steps, as the second test does.
     */
    private static void installLauncherApp(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** Posts a notification of the package to the listener as the system does; returns the ones still shown. */
    private static int post(NotificationCleanMonitor monitor, String pkg, int id) {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = new Notification.Builder(app, "any")
                .setContentTitle("From " + pkg).setContentText("text " + id).build();
        ShadowNotificationListenerService shadow = Shadow.extract(monitor);
        // The shadow adds the notification to the listener's active set and returns its key but
        // fires no callback. The loop below finds that same entry and hands it to
        // onNotificationPosted.
        String key = shadow.addActiveNotification(pkg, id, notification);
        for (StatusBarNotification sbn : monitor.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                monitor.onNotificationPosted(sbn);
            }
        }
        // The count is read after the callback, so a cancelled notification no longer counts:
        // posting to an empty tray gives 0 when it is cancelled and 1 when it is kept.
        return monitor.getActiveNotifications().length;
    }

    private static void idle() throws InterruptedException {
        // Runs 30 rounds of a 10 ms real sleep followed by running due main-looper work, about 300
        // ms in all, giving time to anything that does not run on the looper itself.
        for (int n = 0; n < 30; n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void otherAppsNotificationsAreCancelledAndListedUntilTheCleanerIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installLauncherApp("com.whatsapp"); // in R.array.notification_white_list
        installLauncherApp("com.example.shop");
        // Names the monitor as an enabled notification listener in secure settings, the entry the
        // system keeps for granted notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationCleanMonitor.class.getName());
        new AppSettings(app).setNotificationClean(true);
        // Calling the service's handler directly, on the test thread, seeds the stored app list
        // before any notification arrives.
        Robolectric.buildIntentService(NotificationCleanService.class).create().get().onHandleIntent(new Intent());
        NotificationCleanMonitor monitor = Robolectric.buildService(NotificationCleanMonitor.class).create().get();

        // Traced: the shop's first notification is cancelled (0 left), com.whatsapp's is kept (1),
        // and the shop's second is cancelled again, leaving only the whatsapp one (1).
        assertEquals(0, post(monitor, "com.example.shop", 1));
        assertEquals(1, post(monitor, "com.whatsapp", 1));
        assertEquals(1, post(monitor, "com.example.shop", 2));
        NCActivity activity = Robolectric.buildActivity(NCActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list holds the two cancelled shop notifications, not the kept whatsapp one.
        assertEquals(2, list.getAdapter().getItemCount());
        activity.findViewById(R.id.clean_all_btn).performClick();
        assertEquals(0, list.getAdapter().getItemCount());

        NCSActivity settings = Robolectric.buildActivity(NCSActivity.class).setup().get();
        // The toggle in the settings screen turns the cleaner off, so the shop's third
        // notification stays (2 active) and the cleared list gains nothing.
        settings.findViewById(R.id.notification_toggle).performClick();
        assertEquals(2, post(monitor, "com.example.shop", 3));
        assertEquals(0, list.getAdapter().getItemCount());
        // LitePal's database outlives the test: the apps seeded here go with it
        AppInfoManager apps = new AppInfoManager(app);
        apps.deleteAppInfos(apps.getAllAppInfos());
    }

    @Test
    public void theStoredAppsFollowAnAppRemovedAndAnotherInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        installLauncherApp("com.example.shop");
        installLauncherApp("com.example.maps");
        NotificationCleanService service = Robolectric.buildIntentService(NotificationCleanService.class).create().get();
        service.onHandleIntent(new Intent());
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "com.example.shop");
        shadowOf(app.getPackageManager()).deletePackage("com.example.shop");
        installLauncherApp("com.example.chat");
        // The second run on the same service instance must drop the removed shop app and add the
        // newly installed chat app.
        service.onHandleIntent(new Intent());

        AppInfoManager apps = new AppInfoManager(app);
        // A TreeSet sorts the names, so the compared string does not depend on the order in which
        // the database returns them.
        Set<String> stored = new TreeSet<>();
        for (SCNotificationAppInfo info : apps.getAllAppInfos()) {
            stored.add(info.getPackageName());
        }
        // The rows are deleted before the assertion, so they are gone even when the assertion
        // fails.
        apps.deleteAppInfos(apps.getAllAppInfos());
        assertEquals("[com.example.chat, com.example.maps]", stored.toString());
    }
}
