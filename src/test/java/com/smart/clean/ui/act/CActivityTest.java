/*
 * Takes the CPU cooler screen CActivity from a hot reading to a cooled state. A temporary thermal
 * file starts at 65000, one running app reports 20 MB, and the monitor is started the way
 * StayService starts it. The first screen shows the hot value with a red toolbar and stops the
 * running app in the background. It follows the file as it drops, switches to Fahrenheit when the
 * preference changes, and ends with the drop, the primary toolbar colour and several result cards.
 * A second screen opened afterwards shows the normal state with the cooler view hidden.
 */
package com.smart.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.CpuTemperatureMonitor;
import com.smart.clean.ui.settings.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CActivityTest.ShadowMemoryActivityManager.class)
public class CActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Robolectric answers no process memory; a running app here holds 20 MB. */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // dalvikPss is counted in kB, so 20000 is the 20 MB the comment above mentions.
                infos[i].dalvikPss = 20000;
            }
            return infos;
        }
    }

    @Test
    public void coolsAHotCpuThenShowsTheCooledState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File thermal = folder.newFile("temp");
        // 65000 millidegrees is read as 65.0, the value the screen shows first.
        write(thermal, "65000");
        new AppSettings(app).setCpuTempPath(thermal.getPath());
        runningApp(app, "com.hot.game");
        // StayService starts the monitor
        CpuTemperatureMonitor.getInstance().init(app);
        // init must come before start, as in the monitor's own test.
        CpuTemperatureMonitor.getInstance().start();

        ActivityController<CActivity> first = Robolectric.buildActivity(CActivity.class).setup();
        TextView info = first.get().findViewById(R.id.cooling_info);
        View toolbar = first.get().findViewById(R.id.toolbar);
        assertEquals("Cooling down 65.0\u2103", info.getText().toString());
        // A 65-degree reading paints the toolbar in the red-hot colour.
        assertEquals(app.getResources().getColor(R.color.temp_red_hot), ((ColorDrawable) toolbar.getBackground()).getColor());

        waitForKill(app);
        // getBackgroundPackage holds the last package passed to killBackgroundProcesses, so this
        // proves the running app was stopped.
        assertEquals("com.hot.game", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        write(thermal, "41000");
        // Four seconds of looper time let the monitor poll the new 41000 reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Cooling down 41.0\u2103", info.getText().toString());
        // Writing temp_unit straight into the "settings" preferences switches the shown unit on a
        // later update.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("temp_unit", "\u2109").apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // The drop is 65.0 − 41.0 = 24.0 °C; as a difference it converts without the +32 offset,
        // so 24.0 × 9/5 = 43.2 °F.
        assertEquals("Dropped 43.2\u2109", info.getText().toString());
        assertEquals(app.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) toolbar.getBackground()).getColor());
        RecyclerView cards = first.get().findViewById(R.id.recycler_view);
        assertTrue(cards.getAdapter().getItemCount() > 1);
        // The first screen is torn down before the second one is opened.
        first.pause().stop().destroy();

        ActivityController<CActivity> second = Robolectric.buildActivity(CActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // On the second visit the cooler group is hidden and the normal message is shown, with no
        // cooling run.
        assertEquals(View.INVISIBLE, second.get().findViewById(R.id.cooler_viewgroup).getVisibility());
        assertEquals("CPU temperature is normal", ((TextView) second.get().findViewById(R.id.cooling_info)).getText().toString());
        second.pause().stop().destroy();
        // Stopping the monitor ends its polling before other tests run.
        CpuTemperatureMonitor.getInstance().stop();
    }

    /**
     * Installs the package with uid 10100, and makes a single service for it, pid 4321, the only
     * running service the shadow reports.
     */
    private static void runningApp(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = 10100;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.pid = 4321;
        service.uid = 10100;
        service.process = packageName;
        service.service = new ComponentName(packageName, packageName + ".Service");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
    }

    /** The scan and the kill run on their own threads and report to the main looper. */
    private static void waitForKill(Application app) throws InterruptedException {
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // Polls up to 200 times, about 2 s, until a package has been stopped, idling so that the
        // scan's results reach the screen.
        for (int i = 0; i < 200 && am.getBackgroundPackage() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the kill thread reports its end 50 ms after the last kill
        Thread.sleep(300);
        // Delivers that end report to the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        // No trailing newline, so the reading is taken from the bare number.
        writer.write(text);
        writer.close();
    }
}
