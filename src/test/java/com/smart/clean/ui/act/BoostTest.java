/*
 * Runs the manual, automatic and one-tap boosts, and the menu that turns auto boost off, on the
 * StartApp.Phone application, with RunningAppsShadow recording each stopped package. Before each
 * test, runTheHomeScreen installs a launcher package, makes it the answer to a home-screen query
 * and adds it as a running service. Every test waits with runUntil while background threads scan
 * and stop apps, so the main looper keeps delivering their results. The expected freed sizes are
 * multiples of the roughly 42 MB each app holds.
 */
package com.smart.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.RunningAppsShadow;
import com.smart.clean.StartApp;
import com.smart.clean.ui.rcv.FastBoostReceiver;
import com.smart.clean.ui.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The three boosts, and turning auto boost off, on the start command's phone (five running apps of
 * about 42 MB each), with the home screen app running too: it is white-listed, so no boost lists or
 * stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.Phone.class, shadows = RunningAppsShadow.class, qualifiers = "h1000dp")
public class BoostTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTheHomeScreen() {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.example.launcher";
        launcher.applicationInfo = new ApplicationInfo();
        launcher.applicationInfo.packageName = launcher.packageName;
        launcher.applicationInfo.uid = 10099;
        shadowOf(app.getPackageManager()).installPackage(launcher);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = launcher.packageName;
        home.activityInfo.name = "Home";
        // A MAIN intent with CATEGORY_HOME now resolves to this package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Starts from the services already reported and appends to them, so the launcher joins the
        // five running apps instead of replacing them.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(99);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(launcher.packageName, "Service");
        service.pid = 2999;
        // Same uid as the installed launcher package, so the service maps back to it.
        service.uid = launcher.applicationInfo.uid;
        services.add(service);
        shadowOf(am).setServices(services);
    }

    /** Runs the main looper in 100 ms steps while the scanner's threads work, until done holds. */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        // The short real sleep lets worker threads progress, and each pass also advances the
        // looper by 100 ms; 300 passes are allowed at most.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    private static ListView listIn(View view) {
        // Descends through first children only; each view met before a ListView must be a
        // ViewGroup, or the cast fails.
        while (!(view instanceof ListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return (ListView) view;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void manualBoostStopsTheCheckedAppsAndShowsTheFreedSize() throws Exception {
        ActivityController<DBActivity> controller = Robolectric.buildActivity(DBActivity.class).setup();
        final DBActivity activity = controller.get();
        final TextView button = activity.findViewById(R.id.btn_boost);
        // The button appears once the scan has filled the list.
        runUntil(() -> button.isShown());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Five rows: the white-listed launcher is not listed.
        assertEquals(5, list.getAdapter().getItemCount());
        // The boost button follows the checkboxes, also after the screen was paused.
        controller.pause().resume();
        // All rows start checked; unticking all five must disable the button, as the next line
        // checks.
        for (int i = 0; i < 5; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.check_mark).performClick();
        }
        assertFalse(button.isEnabled());
        // Largest first: mail, then camera.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_mark).performClick();
        // Rows 0 and 1, the two largest apps, are ticked again.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check_mark).performClick();
        assertTrue(button.isEnabled());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView freed = activity.findViewById(R.id.memory_available);
        runUntil(() -> freed.getText().toString().startsWith("Freed"));
        // 84 MB is two apps of about 42 MB each.
        assertEquals("Freed 84 MB", freed.getText().toString());
        // The apps are stopped in list order.
        assertEquals(Arrays.asList("com.example.mail", "com.example.camera"), RunningAppsShadow.stopped());
    }

    @Test
    public void autoBoostListsTheAppsInTheSheetThenStopsThemAll() throws Exception {
        AppSettings settings = new AppSettings(app);
        settings.setAutoBoostEnabled(true);
        // The trigger flag is set too; the receiver consumes it, as the assertion below shows.
        settings.setAutoBoostTrigger(true);
        new FastBoostReceiver().onReceive(app, new Intent("com.superclean.optimizer.a.action.autoBoost"));
        assertFalse(settings.isAutoBoostTrigger());
        // The receiver's scan runs off the main thread and ends by starting the bottom sheet.
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sheet = shadowOf(app).getNextStartedActivity();
        BDActivity bottom = Robolectric.buildActivity(BDActivity.class, sheet).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The count is five because the launcher is left out.
        assertEquals("5 apps are using memory",
                ((TextView) dialog.findViewById(R.id.fast_boost_bottom_title)).getText().toString());
        dialog.findViewById(R.id.boost_button).performClick();
        // The sheet's boost button starts FBActivity from BDActivity.
        Intent boost = shadowOf(bottom).getNextStartedActivity();
        final FBActivity activity = Robolectric.buildActivity(FBActivity.class, boost).setup().get();
        runUntil(() -> !text(activity, R.id.boost_result_info).isEmpty());
        // All five apps at about 42 MB each give 210 MB.
        assertEquals("Freed 210MB RAM", text(activity, R.id.boost_result_info));
        assertEquals(5, RunningAppsShadow.stopped().size());
        assertFalse(RunningAppsShadow.stopped().contains("com.example.launcher"));
    }

    @Test
    public void turningAutoBoostOffFromTheFastBoostMenuClosesTheScreen() throws Exception {
        AppSettings settings = new AppSettings(app);
        settings.setAutoBoostEnabled(true);
        FBActivity activity = Robolectric.buildActivity(FBActivity.class).setup().get();
        // Opens the popup menu; its window is the last view added to the window manager.
        activity.findViewById(R.id.btn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The menu's ListView sits somewhere down the first-child chain of that window.
        ListView menu = listIn(windows.get(windows.size() - 1));
        // The first menu item is the one that turns auto boost off, and it opens a confirmation
        // dialog.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isAutoBoostEnabled());
        // Confirming both clears the setting and finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneTapBoostFromTheShortcutStopsTheAppsAndShowsTheFreedSize() throws Exception {
        // An explicit VIEW intent, as a home-screen shortcut sends it.
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClass(app, OTBActivity.class);
        final OTBActivity activity = Robolectric.buildActivity(OTBActivity.class, shortcut).setup().get();
        runUntil(() -> !text(activity, R.id.message).isEmpty());
        // All five apps at about 42 MB each give 210 MB, without the launcher.
        assertEquals("210MB freed", text(activity, R.id.message));
        // The one-tap boost stops the apps in this order, which differs from the largest-first
        // list of the manual boost.
        assertEquals(Arrays.asList("com.example.chat", "com.example.maps", "com.example.music",
                "com.example.camera", "com.example.mail"), RunningAppsShadow.stopped());
    }
}
