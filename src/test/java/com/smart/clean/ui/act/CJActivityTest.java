package com.smart.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.CleanModel;
import com.smart.clean.ui.settings.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
// The junk types keep the storage root of the process's first scan in static fields, so the test
// that checks the sizes found there runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CJActivityTest {
    private final File ext = Environment.getExternalStorageDirectory();

    private File write(String path, int bytes) throws IOException {
        File file = new File(ext, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static PackageInfo app(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        return info;
    }

    /** Runs the main looper (and its clock) until the condition holds; the scans and deletes run on their own threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(condition.call());
    }

    private static Map<String, View> rows(RecyclerView list, int nameId) {
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(nameId);
            if (name != null) {
                rows.put(name.getText().toString(), list.getChildAt(i));
            }
        }
        return rows;
    }

    private static boolean ticked(RecyclerView list, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((CheckBox) rows(list, R.id.junkName).get(name).findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void scanListsEachCategoryAndCleanDeletesTheTicksShown() throws Exception {
        // An installed app whose cache the junk database knows, and an old copy of its APK; the
        // residual folder belongs to an app that is not installed. The app the database doesn't
        // know is asked for its size and gets no answer.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(app("com.example.photoeditor"));
        pm.installPackage(app("com.example.notes"));
        File appCache = write("Android/data/com.example.photoeditor/files/.thumbcache/t1", 1000);
        File adCache = write(".adcache/a1", 2000);
        File residual = write("OldGame/save.dat", 3000);
        File log = write("logs/app.log", 400);
        File tmp = write("x.tmp", 500);
        File apk = write("Download/photoeditor.apk", 600);
        pm.setPackageArchiveInfo(apk.getPath(), app("com.example.photoeditor"));

        final CJActivity activity = Robolectric.buildActivity(CJActivity.class).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CSRFragment") != null);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Map<String, View> groups = rows(list, R.id.junkTypeName);
        Map<String, String> sizes = new HashMap<>();
        for (Map.Entry<String, View> group : groups.entrySet()) {
            sizes.put(group.getKey(), ((TextView) group.getValue().findViewById(R.id.totalSize)).getText().toString());
        }
        assertEquals("1,000B", sizes.get("Cache junk"));
        assertEquals("2.9KB", sizes.get("Residual files"));
        assertEquals("2KB", sizes.get("Ad junk"));
        assertEquals("600B", sizes.get("Obsolete APKs"));
        assertEquals("900B", sizes.get("More junk"));

        // More junk opens first, then Residual files above it, which moves its rows down. The ticks
        // shown follow the group's box, a tap on a row's body and a tap on a box alike.
        long selected = CleanModel.getInstance().getSelectedSize();
        groups.get("More junk").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        groups.get("Residual files").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows(list, R.id.junkTypeName).get("More junk").findViewById(R.id.checkbox).performClick();
        assertFalse(ticked(list, "Log files") || ticked(list, "Temporary files"));
        rows(list, R.id.junkName).get("Log files").performClick();
        rows(list, R.id.junkName).get("Old Game").findViewById(R.id.checkbox).performClick();
        assertTrue(ticked(list, "Log files") && !ticked(list, "Old Game"));
        assertEquals(selected - 3500, CleanModel.getInstance().getSelectedSize());
        TextView cleanButton = activity.findViewById(R.id.do_junk_clean);
        assertEquals("CLEAN 4KB", cleanButton.getText().toString());

        final long before = new AppSettings(activity).getTotalSpace();
        cleanButton.performClick();
        waitFor(() -> new AppSettings(activity).getTotalSpace() > before);
        assertEquals(selected - 3500, new AppSettings(activity).getTotalSpace() - before);
        assertFalse(appCache.exists() || adCache.exists() || log.exists() || apk.exists());
        assertTrue(residual.exists() && tmp.exists());
    }

    @Test
    public void theCleanScreenStillHearsTheCleanEndWhileTheUserIsAway() throws Exception {
        write("logs/app.log", 400);
        ActivityController<CJActivity> controller = Robolectric.buildActivity(CJActivity.class).setup();
        final CJActivity activity = controller.get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CSRFragment") != null);
        shadowOf(Looper.getMainLooper()).idle();

        // the user switches to another app right after the tap, while the broom sweeps
        activity.findViewById(R.id.do_junk_clean).performClick();
        controller.pause().stop();
        // Robolectric ends the endless sweep by itself, so whether the end of the clean reaches
        // the screen, to stop the sweep, is checked directly
        assertTrue(EventBus.getDefault().isRegistered(activity.getSupportFragmentManager().findFragmentByTag("CleanFragment")));
    }
}
