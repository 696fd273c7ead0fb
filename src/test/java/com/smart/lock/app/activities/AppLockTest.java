/*
 * Walks the app lock from first use to unlock. LockMasterActivity takes a pattern drawn twice,
 * sends the user to usage-access settings with a guide window while that access is missing, and
 * then lists launcher apps, each with a lock switch. LockDeleteAppPasswordActivity lets a locked
 * app through only on the saved pattern. draw turns cell numbers into touch events, using size, x
 * and y to find each cell's centre. Stored results are read back through GestureKeyStore,
 * PreferenceHelper and LockDatabase rather than from the screens.
 */
package com.smart.lock.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.clean.ui.act.HMActivity;
import com.smart.clean.ui.svc.StayService;
import com.smart.lock.R;
import com.smart.lock.app.helper.GestureKeyStore;
import com.smart.lock.app.helper.PreferenceHelper;
import com.smart.lock.app.widget.LockPatternView;
import com.smart.lock.databases.LockDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private static final String CHAT = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstVisitSetsThePatternTwiceAsksForUsageAccessThenLocksAnAppFromTheList() {
        installLauncherApp();
        // no usage access yet; app lock opens over the home
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Usage access is marked as refused for this app, so the lock must ask for it once a
        // pattern is set.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Robolectric.buildActivity(HMActivity.class).setup();
        Activity master = Robolectric.buildActivity(LockMasterActivity.class).setup().get();
        LockPatternView patternView = (LockPatternView) master.findViewById(R.id.lock_master_pattern);

        draw(patternView, 0, 1, 2);
        assertEquals(master.getString(R.string.lock_pattern_too_short),
                ((TextView) master.findViewById(R.id.lock_master_tip)).getText().toString());
        // The same four cells are drawn twice, to set and then confirm the pattern. Cell 5 is row
        // 5 / 3 = 1 and column 5 % 3 = 2, which is why the stored pattern checked below ends with
        // Cell.of(1, 2).
        draw(patternView, 0, 1, 2, 5);
        draw(patternView, 0, 1, 2, 5);

        // set up, the lock opens the usage-access settings with the guide over them
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The guide window shows up after a delay, so the looper clock is moved 500 ms ahead
        // before the window list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The guide's view id comes from the booster app's R class, not from the lock module's R
        // imported in this file.
        TextView guide = windows.getViews().get(windows.getViews().size() - 1).findViewById(com.bubble.shooter.casual.game.booster.R.id.guide_msg);
        assertEquals("Find Phone Booster in the list and turn on usage access", guide.getText().toString());
        // Access is granted before the list is used, so the lock finds it already in place when an
        // app is locked.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        assertTrue(PreferenceHelper.getInstance().isAppLockOn());
        assertTrue(new GestureKeyStore(app).checkPattern(Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2))));
        ListView list = (ListView) master.findViewById(R.id.lock_master_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Chat is the only app given a launcher entry in this test, so it fills row 0 of the list.
        list.getChildAt(0).findViewById(R.id.lock_item_switch).performClick();
        assertTrue(new LockDatabase(app).isLocked(CHAT));
        // granted, locking asks no more, and the app brought to the front gets the unlock screen
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(CHAT).setClass(CHAT + ".MainActivity").setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // A create-and-destroy cycle of StayService is enough for the foreground check to read the
        // usage event and start the unlock screen for chat.
        Robolectric.buildService(StayService.class).create().destroy();
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockDeleteAppPasswordActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(CHAT, unlock.getStringExtra("lock_package_name"));
    }

    @Test
    public void unlockScreenRefusesAWrongPatternAndLetsTheAppThroughOnTheRightOne() {
        installLauncherApp();
        // By draw's numbering, the saved cells are 0, 4, 8 and 7.
        new GestureKeyStore(app).savePattern(Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(2, 1)));
        LockDatabase lockDatabase = new LockDatabase(app);
        lockDatabase.setLocked(CHAT, true);
        assertTrue(lockDatabase.shouldLock(CHAT));
        Intent intent = new Intent(app, LockDeleteAppPasswordActivity.class)
                .putExtra("lock_package_name", CHAT).putExtra("lock_from", "lock_from_finish");
        Activity unlock = Robolectric.buildActivity(LockDeleteAppPasswordActivity.class, intent).setup().get();
        LockPatternView patternView = (LockPatternView) unlock.findViewById(R.id.unlock_lock_view);

        // 0, 3, 6, 7 is a different path, so the screen stays open, counts one failed try and
        // keeps chat locked.
        draw(patternView, 0, 3, 6, 7);
        assertFalse(unlock.isFinishing());
        assertEquals("Wrong pattern, 2 tries left", ((TextView) unlock.findViewById(R.id.unlock_fail_tip)).getText().toString());
        assertTrue(lockDatabase.shouldLock(CHAT));

        // The saved path 0, 4, 8, 7 closes the screen and clears the lock for chat.
        draw(patternView, 0, 4, 8, 7);
        assertTrue(unlock.isFinishing());
        assertFalse(lockDatabase.shouldLock(CHAT));
        // another app in front locks it again
        assertFalse(lockDatabase.shouldLock("com.android.launcher"));
        assertTrue(lockDatabase.shouldLock(CHAT));
    }

    /**
     * Registers the package with label "Chat" plus a launcher resolve entry that names only the
     * package.
     */
    private void installLauncherApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = CHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CHAT;
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = CHAT;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** Draws the cells (0-8, row by row) with one finger. */
    private static void draw(LockPatternView view, int... cells) {
        for (int i = 0; i < cells.length; i++) {
            // The first cell is a press and the rest are moves; a final lift at (0, 0) ends the
            // stroke, and all event times are 0.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x(view, cells[i]), y(view, cells[i]), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static float size(View view) {
        // The cell side is a third of the smaller inner dimension, so the grid is square and fits
        // inside the padding. For example, 300 × 450 with no padding gives a side of 100.
        return Math.min(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
    }

    private static float x(View view, int cell) {
        // Takes the centre of the padded area and adds one cell side for each column away from the
        // middle. With width 300, no padding and side 100, cell 5 (column 2) lands at 150 + 100 =
        // 250.
        return (view.getWidth() + view.getPaddingLeft() - view.getPaddingRight()) / 2f + (cell % 3 - 1) * size(view);
    }

    private static float y(View view, int cell) {
        // Rows work the same way: cell 5 is in row 1, so with height 450 it sits at the vertical
        // centre, 225.
        return (view.getHeight() + view.getPaddingTop() - view.getPaddingBottom()) / 2f + (cell / 3 - 1) * size(view);
    }
}
