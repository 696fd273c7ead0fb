package com.smart.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BMActivityTest.ProcessMemory.class)
public class BMActivityTest {

    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = 40_000;
            }
            return infos;
        }
    }

    /** Installed apps, each with a background service that has run for the given hours. */
    private static void runApps(String[] labels, int[] hours) {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + labels[i].toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = labels[i];
            info.applicationInfo.uid = 10100 + i;
            shadowOf(app.getPackageManager()).installPackage(info);
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(info.packageName, info.packageName + ".SyncService");
            service.uid = 10100 + i;
            service.pid = 3000 + i;
            service.process = info.packageName;
            service.activeSince = SystemClock.elapsedRealtime() - hours[i] * 3600_000L;
            services.add(service);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    /** Lets the main looper and the background scans run until done, at most 30 s of app time. */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 60 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    private static String number(TextView view) {
        Matcher matcher = Pattern.compile("\\d+").matcher(view.getText());
        assertTrue(view.getText().toString(), matcher.find());
        return matcher.group();
    }

    @Test
    public void analysisListsDrainingAppsAndOptimizingStopsTheChosenOnes() throws Exception {
        runApps(new String[]{"Chat", "Maps", "Music"}, new int[]{1, 3, 2});
        final BMActivity activity = Robolectric.buildActivity(BMActivity.class).setup().get();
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
            if (i == 2) {
                holder.itemView.performClick();
            }
        }
        assertEquals("[Maps, Music, Chat]", names.toString());
        String minutes = number((TextView) activity.findViewById(R.id.battery_saver_message));
        activity.findViewById(R.id.btn_saver).performClick();

        final ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView results = activity.findViewById(R.id.recycler_view);
                return results != null && results.getAdapter() != null && results.getAdapter() != grid.getAdapter();
            }
        });
        // Maps then Music were stopped, not Chat; the header gives the minutes the analysis promised
        assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
        assertEquals(minutes, number((TextView) activity.findViewById(R.id.battery_saver_message)));
    }
}
