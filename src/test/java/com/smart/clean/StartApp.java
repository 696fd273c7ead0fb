package com.smart.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: `mvn -B -q test -Dtest=StartApp -Drobolectric.graphicsMode=NATIVE
 * [-Dstart.activity=CLASS] [-Dstart.extras=key=value,...] [-Dstart.tap=x,y|TEXT]`. It runs the app from
 * its launcher, or from the named activity with those string extras, on a phone with a few installed
 * and running apps, memory in use, storage and a battery status; it lets the main looper run 15 s,
 * opening the screens that get started, taps the screen at x,y (pixels), or the middle of the view
 * that shows TEXT (its text or content description), if asked and runs 10 s more,
 * then prints the texts of the screen on top (and of a dialog over it) and writes its picture to
 * target/start.png (drawn only in Robolectric's native graphics mode).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.Phone.class, shadows = RunningAppsShadow.class)
public class StartApp {

    /** Each running process of the phone uses 40 MB and a little more per pid. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = 40_000 + pids[i];
            }
            return infos;
        }
    }

    /** The app on a phone: the device is set up before the app's own start-up reads it. */
    public static class Phone extends TestCleanApplication {
        @Override
        public void onCreate() {
            setUpDevice(this);
            super.onCreate();
        }
    }

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        open(app, intent);
        run(app, 30);
        String tap = System.getProperty("start.tap", "");
        if (!tap.isEmpty()) {
            View root = screens.peek().get().getWindow().getDecorView();
            float x;
            float y;
            if (tap.matches("[0-9.]+,[0-9.]+")) {
                x = Float.parseFloat(tap.split(",")[0]);
                y = Float.parseFloat(tap.split(",")[1]);
            } else {
                View target = find(root, tap);
                if (target == null) {
                    throw new IllegalArgumentException("nothing on the screen shows " + tap);
                }
                int[] at = new int[2];
                target.getLocationInWindow(at);
                x = at[0] + target.getWidth() / 2f;
                y = at[1] + target.getHeight() / 2f;
            }
            long now = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            run(app, 20);
        }
        Activity top = screens.peek().get();
        View root = top.getWindow().getDecorView();
        // Drawing also ends the scrolls under way, such as a pager's move to a tapped tab.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        System.out.println("== " + top.getClass().getName() + (top.isFinishing() ? " (finished)" : ""));
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/start.png");
    }

    /** Installed apps with a launcher entry, each running a process and a service; RAM, storage, battery. */
    static void setUpDevice(Application app) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        String[] labels = {"Chat", "Maps", "Music", "Camera", "Mail"};
        for (int i = 0; i < labels.length; i++) {
            String pkg = "com.example." + labels[i].toLowerCase(Locale.US);
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = labels[i];
            info.applicationInfo.uid = 10100 + i;
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            ActivityManager.RunningAppProcessInfo process =
                    new ActivityManager.RunningAppProcessInfo(pkg, 3000 + i, new String[]{pkg});
            process.uid = 10100 + i;
            processes.add(process);
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(pkg, pkg + ".SyncService");
            service.pid = 3000 + i;
            service.uid = 10100 + i;
            service.process = pkg;
            services.add(service);
        }
        shadowOf(am).setProcesses(processes);
        shadowOf(am).setServices(services);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf(am).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8_000_000, 2_500_000, 2_500_000);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900));
    }

    /** Lets the main looper run in half seconds, opening started screens and closing finished ones. */
    private void run(Application app, int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            // The app's own threads (scans, kills) get real time to work.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // Robolectric hands the started intents back newest first.
            Deque<Intent> started = new ArrayDeque<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.push(next);
            }
            for (Intent next : started) {
                open(app, next);
            }
            for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> screen = it.next();
                // The last screen stays to be shown even once it has finished itself.
                if (screen.get().isFinishing() && screens.size() > 1) {
                    boolean wasTop = screen == screens.peek();
                    (wasTop ? screen.pause().stop() : screen).destroy();
                    it.remove();
                    if (wasTop && !screens.isEmpty()) {
                        screens.peek().restart().resume();
                    }
                }
            }
        }
    }

    private void open(Application app, Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("(not opened, outside the app: " + intent + ")");
            return;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> top = screens.peek();
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (top != null && top.get().getClass() == type && singleTop) {
            top.newIntent(intent);
            return;
        }
        if (top != null) {
            top.pause().stop();
        }
        System.out.println("-> " + component.getClassName());
        screens.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** The first view shown whose text or content description is the given one. */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void print(View view) {
        if (view.getAlpha() == 0) {
            return;
        }
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())
                && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
