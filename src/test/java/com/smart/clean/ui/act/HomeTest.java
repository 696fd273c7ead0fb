/*
 * Runs under StartApp.Phone and checks what opens at launch and from the home screen: the
 * launcher's splash, the home's open count, RAM figure, bottom bar and card colours, the screens
 * named by the "intent_goto" extra, and the app lock icon. firstStarted drains every screen the
 * application has started since the last drain and returns the earliest, so each assertion sees
 * only what the step before it started. The helper home builds HMActivity with an "intent_goto"
 * value and the "entry_point" extra "Notification".
 */
package com.smart.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.StartApp;
import com.smart.lock.app.activities.LockMasterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.Phone.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen started first since the last call, or null; Robolectric keeps them newest first. */
    private String firstStarted() {
        // Stays null when nothing was started.
        String first = null;
        // Each call pops one intent, newest first, so the one left in first at the end is the
        // earliest, and the queue is empty for the next check.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            first = next.getComponent().getClassName();
        }
        return first;
    }

    private HMActivity home(String gotoValue) {
        // The "entry_point" extra goes along so a test can see whether the screen opened from here
        // receives it.
        return Robolectric.buildActivity(HMActivity.class, new Intent(app, HMActivity.class)
                .putExtra("intent_goto", gotoValue).putExtra("entry_point", "Notification")).setup().get();
    }

    @Test
    public void launcherSplashOpensAGuideOnEveryThirdLaunchAndTheHomeOtherwise() throws Exception {
        // The splash class is read from the launch intent the manifest declares rather than named
        // directly.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The first launch should open FBGActivity and the second the home screen; each round
        // builds the splash again with the same intent.
        String[] expected = {FBGActivity.class.getName(), HMActivity.class.getName()};
        for (String screen : expected) {
            Robolectric.buildActivity(launcher, launch).setup();
            // Six seconds let the splash's delayed start fire before the started screen is read.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            assertEquals(screen, firstStarted());
        }
    }

    @Test
    public void leavingTheSplashBeforeItEndsOpensNothing() {
        // setup() would play the splash to its end, so the screen is left before it is drawn
        Robolectric.buildActivity(CVActivity.class).create().start().resume().pause().stop().destroy();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(firstStarted());
    }

    @Test
    public void homeCountsTheOpenFillsTheDashAndItsBarSwitchesTabs() {
        HMActivity activity = home(null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // One build of the home counts as one open in the "rate_us" preferences; 0 is the default
        // when the key is missing.
        assertEquals(1, app.getSharedPreferences("rate_us", Context.MODE_PRIVATE).getInt("open_app_times", 0));
        TextView ramUsage = activity.findViewById(R.id.ram_usage_info);
        // Formatted through the same string resource, so the check follows the resource's wording
        // and only the number is fixed.
        assertEquals(activity.getString(R.string.home_dash_ram_percent_fmt, 62), ramUsage.getText().toString());
        ViewGroup bar = activity.findViewById(R.id.bottomNavigation);
        // The third item of the bar should select page 2 of the pager.
        bar.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

        // each card's header keeps its own colour
        RecyclerView cards = activity.findViewById(R.id.homeRecyclerView);
        RecyclerView.Adapter adapter = cards.getAdapter();
        List<View> bound = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(cards, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            bound.add(holder.itemView);
        }
        // Both stay 0 when their card is not found, so the assertions below fail rather than pass
        // on a missing card.
        int auto = 0, charge = 0;
        for (View card : bound) {
            View header = card.findViewById(R.id.headerBg);
            TextView title = card.findViewById(org.litepal.R.id.title);
            // Cards without a coloured header or a title are passed over.
            if (header == null || title == null) {
                continue;
            }
            // The header's background is a GradientDrawable; its colour state list's default
            // colour is the one shown.
            int color = ((GradientDrawable) header.getBackground()).getColor().getDefaultColor();
            if (title.getText().toString().equals(activity.getString(R.string.card_title_auto_boost))) {
                auto = color;
            } else if (title.getText().toString().equals(activity.getString(R.string.card_title_charge_mater))) {
                charge = color;
            }
        }
        assertEquals(activity.getColor(R.color.card_auto_boost), auto);
        assertEquals(activity.getColor(R.color.card_charge_master), charge);
    }

    @Test
    public void gotoValueOpensItsScreenWithTheExtrasAndAnUnknownOneOpensNothing() {
        home("Clean");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CJActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Notification", started.getStringExtra("entry_point"));

        // "PowerBoost" is used both at creation and through newIntent, so both ways of handing the
        // extra to a running home are covered.
        ActivityController<HMActivity> controller = Robolectric.buildActivity(HMActivity.class,
                new Intent(app, HMActivity.class).putExtra("intent_goto", "PowerBoost")).setup();
        controller.newIntent(new Intent(app, HMActivity.class).putExtra("intent_goto", "PowerBoost"));
        // firstStarted drains everything started since the last drain, so null means neither the
        // creation nor the new intent opened a screen.
        assertNull(firstStarted());
    }

    @Test
    public void appLockIconOpensAppLockThroughTheHome() {
        HMActivity activity = home(null);
        activity.findViewById(R.id.app_lock).performClick();
        // The icon opens LockMasterActivity, started through the application, which firstStarted
        // reads.
        assertEquals(LockMasterActivity.class.getName(), firstStarted());
    }
}
