/*
 * Shows a splash screen, then hands off to the next screen once a chain of timed animations has
 * run. The three animators in onCreate are staggered by start delays. The icon container slides up
 * from 0 to 1200 ms, the icon fades in from 1200 to 2400 ms, and a plain ValueAnimator acts as a
 * timer from 2400 to 5400 ms. When that timer ends, openNextScreen picks a destination. The
 * handoffCancelled flag is shared between the timer's listener and onDestroy, so a screen
 * destroyed early never opens a follow-up screen.
 */
package com.smart.clean.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.ActivityTracker;
import com.smart.clean.ui.util.ChargeStateUtils;
import com.smart.clean.ui.util.LocalUtil;
import com.smart.clean.ui.view.widgets.BubbleView;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;
import com.smart.utils.remoteconf.config.AutoBoostConfigure;
import com.smart.utils.stats.Analytics;

/**
 * Splash activity; its fields are wired up in onCreate and used only there and in onDestroy.
 */
public class CVSActivity extends BActivity {

    private TextView versionText;
    private BubbleView progressView;
    private LinearLayout iconContainer;
    private ImageView splashIcon;
    /**
     * Kept so onDestroy can cancel the timer that triggers openNextScreen.
     */
    private ValueAnimator handoffAnimator;
    /**
     * Set from onAnimationCancel, because ValueAnimator.cancel() still calls onAnimationEnd
     * afterwards; without this flag a cancelled timer would launch the next screen.
     */
    private boolean handoffCancelled;

    // Opens the screen that follows the splash (a guide on every third launch, else home) and finishes.
    private void openNextScreen() {
        AppSettings settings = new AppSettings(this);
        int count = settings.getAppLaunchCount();
        // With count 0, 3 or 6 a guide may be shown; with 1, 2, 4 or 5 the method goes straight to
        // the else branch.
        boolean showChange = (count % 3 == 0);
        Logger.log("CVSActivity", "count:" + count + ", showChange:" + showChange);
        // The branches are tried in priority order: auto-boost guide, then the combined guide,
        // then the notification-cleaner guide. Each one is marked as guided right after it starts,
        // so its own check blocks it on later eligible launches.
        if (showChange && AutoBoostConfigure.getCurrentConfigure().enable
                && !settings.isAutoBoostEnabled() && !settings.isAutoBoostGuided()) {
            startActivity(new Intent(this, FBGActivity.class));
            settings.setAutoBoostGuided();
        } else if (showChange
                && !settings.isSmartLockGuided()
                && ((ChargeStateUtils.isChargeLockSupported(getApplicationContext()) && !settings.isScreenLockEnabled())
                || ConfContainerHolderSingleton.isChargeMonitorFunctionEnable()) && !settings.isChargeMonitorEnabled()) {
            startActivity(new Intent(this, CombinedGuideActivity.class));
            settings.setSmartLockGuided();
        } else if (showChange && settings.initNotificationClean() && !settings.isNotificationClean() && !settings.isNotificationCleanerGuided()) {
            startActivity(new Intent(this, NCGActivity.class));
            settings.setNotificationCleanerGuided();
        } else {
            startActivity(new Intent(this, HMActivity.class));
            // HMActivity is started first, so when the splash ad is ready CVAActivity opens on top
            // of it and home is underneath once the ad closes.
            if (NativeModel.getInstance("splash_native").isNativeReady()) {
                Logger.log("CVSActivity", "NativeModel POSITION_WELCOME_FULL_NATIVE loaded");
                startActivity(new Intent(this, CVAActivity.class));
                NativeModel.release(this, NativeModel.splashInterstitial);
            }
        }
        // The counter advances on every handoff whichever screen was chosen, which drives the
        // modulo-3 rotation on the next launch.
        settings.setAppLaunchCount(count + 1);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_cover);
        Analytics.logSplashOpen(this, "splash_shortcut");

        boolean isAllowedRegion = LocalUtil.isAllowedRegion(this);
        // Loading starts here so the ad has roughly the 5.4 s animation window to become ready
        // before openNextScreen checks isNativeReady.
        NativeModel.getInstance("splash_native").loadNative(this, isAllowedRegion);
        versionText = (TextView) findViewById(R.id.version_name);
        versionText.setText("1.0.9");
        progressView = (BubbleView) findViewById(R.id.splash_progress);
        iconContainer = (LinearLayout) findViewById(R.id.app_icon_container);
        splashIcon = (ImageView) findViewById(R.id.splash_icon);

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // If no display is returned, point stays at (0, 0), so the slide below starts at offset 0
        // and the container does not move.
        if (defaultDisplay != null) {
            defaultDisplay.getSize(point);
        }
        int height = point.y;

        // Integer division sets the start offset; for example, a height of 1920 starts the
        // container 192 px lower and slides it up to 0.
        ObjectAnimator anim = ObjectAnimator.ofFloat(iconContainer, "translationY", height / 10, 0f);
        anim.setDuration(1200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The icon becomes visible only after the slide finishes, just before its fade-in
                // begins at 1200 ms.
                splashIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();

        anim = ObjectAnimator.ofFloat(splashIcon, "alpha", 0, 1.0f);
        anim.setDuration(1200);
        anim.setStartDelay(1200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The progress view appears when the fade ends at 2400 ms, the same moment the
                // timer animator starts.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();

        // No update listener reads the 50 to 100 range; only the end of this 3000 ms run after a
        // 2400 ms delay matters.
        ValueAnimator animator = ValueAnimator.ofFloat(50, 100f);
        animator.setDuration(3000);
        animator.setStartDelay(2400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!handoffCancelled) {
                    openNextScreen();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                handoffCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
        handoffAnimator = animator;

        ActivityTracker.track(this, "CVSActivity");
        NativeModel.getInstance(this, NativeModel.splashInterstitial).showInterstitial(this, isAllowedRegion);
    }

    @Override
    protected void onDestroy() {
        if (handoffAnimator != null) {
            // Cancelling sets handoffCancelled before onAnimationEnd fires, so nothing is launched
            // from a destroyed activity.
            handoffAnimator.cancel();
        }
        super.onDestroy();
    }


}
