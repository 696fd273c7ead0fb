/*
 * Tests the battery saver screen BMActivity, and the automatic path that starts from unplugging.
 * The Processes shadow reports 40 MB for every pid and records each stopped package in order.
 * runApps installs three apps, each with one service running for a different time. The first test
 * reads the analysis grid, unticks the third row and presses the saver; it expects the minutes
 * shown to stay the same and only the ticked apps to be stopped. The second test sends
 * ACTION_POWER_DISCONNECTED through StayService's receiver and follows SDActivity's prompt,
 * HMActivity and BMActivity, expecting every app to be stopped. Every controller passed to open is
 * destroyed after each test.
 */
package com.smart.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.svc.StayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BMActivityTest.Processes.class)
public class BMActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Screens and the service opened here: they leave the process-wide event bus afterwards. */
    private final List<ComponentController<?, ?>> opened = new ArrayList<>();

    /** Each running process uses 40 MB; the stopped apps are kept in order. */
    @Implements(ActivityManager.class)
    public static class Processes extends ShadowActivityManager {
        /**
         * Static, so it is shared by every shadow instance; runApps clears it before each test.
         */
        static final List<String> stopped = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // dalvikPss is counted in kB, so 40_000 here is the 40 MB per process.
                infos[i].dalvikPss = 40_000;
            }
            return infos;
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            // Keeping the call order lets the first test check the stop sequence, not just the
            // set.
            stopped.add(packageName);
        }
    }

    /** Chat, Maps and Music run a background service each, for 1, 3 and 2 hours. */
    @Before
    public void runApps() {
        Processes.stopped.clear();
        String[] labels = {"Chat", "Maps", "Music"};
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + labels[i].toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = labels[i];
            // Each app gets its own uid, which its service below repeats, so a service can be
            // matched to its installed package.
            info.applicationInfo.uid = 10100 + i;
            shadowOf(app.getPackageManager()).installPackage(info);
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(info.packageName, info.packageName + ".SyncService");
            service.uid = 10100 + i;
            service.pid = 3000 + i;
            service.process = info.packageName;
            // Chat runs 1 h, Maps 3 h and Music 2 h. Since every process reports the same memory,
            // only this running time separates them, which yields the expected order Maps, Music,
            // Chat.
            service.activeSince = SystemClock.elapsedRealtime() - new int[]{1, 3, 2}[i] * 3600_000L;
            services.add(service);
        }
        // Replaces the running services that the ActivityManager shadow reports with these three.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    @After
    public void close() {
        for (ComponentController<?, ?> component : opened) {
            component.destroy();
        }
    }

    /**
     * Records the controller for teardown and returns it unchanged, so it can be used inline.
     */
    private <T extends ComponentController<?, ?>> T open(T component) {
        opened.add(component);
        return component;
    }

    /** Lets the main looper and the background work (each stop takes 1 s) run until done, at most 15 s. */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        // The real sleep gives background threads time, and the looper is advanced by 500 ms so
        // that delayed posts fire too.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    /** Runs the screen until it shows the result cards, then reads the minutes in its header. */
    private static String optimize(final BMActivity activity, final RecyclerView analysis) throws Exception {
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView results = activity.findViewById(R.id.recycler_view);
                // The result cards come in a new list with the same id. Requiring a view other
                // than analysis that already has an adapter waits for that swap; with null, any
                // list with an adapter counts.
                return results != null && results != analysis && results.getAdapter() != null;
            }
        });
        return number((TextView) activity.findViewById(R.id.battery_saver_message));
    }

    private static String number(TextView view) {
        Matcher matcher = Pattern.compile("\\d+").matcher(view.getText());
        // The header text is the failure message, so a header without digits shows what was there.
        assertTrue(view.getText().toString(), matcher.find());
        // The first run of digits in the header, which is the number of minutes.
        return matcher.group();
    }

    @Test
    public void analysisListsDrainingAppsAndOptimizingStopsTheChosenOnes() throws Exception {
        BMActivity activity = open(Robolectric.buildActivity(BMActivity.class).setup()).get();
        final RecyclerView grid = activity.findViewById(R.id.recycler_view);
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        // biggest drain first; Chat is left out
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.appName)).getText().toString());
            // Row 2 is Chat, the shortest-running app; clicking the row takes it out of the
            // selection.
            if (i == 2) {
                holder.itemView.performClick();
            }
        }
        assertEquals("[Maps, Music, Chat]", names.toString());
        // Reads the minutes the analysis promises before saving starts, to compare with the
        // result.
        String minutes = number((TextView) activity.findViewById(R.id.battery_saver_message));
        activity.findViewById(R.id.btn_saver).performClick();

        assertEquals(minutes, optimize(activity, grid));
        // The stops follow the list order, and Chat is missing because it was unticked.
        assertEquals(Arrays.asList("com.example.maps", "com.example.music"), Processes.stopped);
    }

    @Test
    public void unpluggingOffersTheSaverWhichStopsEveryDrainingApp() throws Exception {
        // the resident service that the app starts registers the saver's receiver
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the app start its resident service; that intent is then used to create
        // StayService, so its receiver is registered.
        open(Robolectric.buildService(StayService.class, shadowOf(app).getNextStartedService()).create());
        // The automatic saver runs on Android 6 and older only. The receivers are shown that version;
        // the running-app scan they start is held at the main queue until the version is back, so it
        // finds the apps where this platform keeps them.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        synchronized (Looper.getMainLooper().getQueue()) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } finally {
                // The finally restores the real SDK value even if idling throws, so later code
                // sees the real SDK.
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            }
        }
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The scan ends by starting the prompt screen, which is the next started activity.
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        open(Robolectric.buildActivity(SDActivity.class, shadowOf(app).getNextStartedActivity()).setup());
        // SDActivity shows its prompt as a dialog, which is the latest dialog once setup has run.
        Dialog prompt = ShadowDialog.getLatestDialog();
        String minutes = number((TextView) prompt.findViewById(R.id.bottom_dialog_title));
        // The start button leads to HMActivity, whose setup in turn starts BMActivity.
        prompt.findViewById(R.id.start_button).performClick();
        open(Robolectric.buildActivity(HMActivity.class, shadowOf(app).getNextStartedActivity()).setup());
        BMActivity saver = open(Robolectric.buildActivity(BMActivity.class, shadowOf(app).getNextStartedActivity()).setup()).get();

        // No analysis grid preceded this screen, so any results list with an adapter ends the
        // wait.
        assertEquals(minutes, optimize(saver, null));
        // Compared as sets, since only completeness is checked here, Chat included.
        assertEquals(new HashSet<>(Arrays.asList("com.example.chat", "com.example.maps", "com.example.music")),
                new HashSet<>(Processes.stopped));
    }
}
