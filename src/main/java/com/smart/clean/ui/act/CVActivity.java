/*
 * Plays the launch animation while preloading the "splash_native" ad, then routes to a guide
 * screen, or to HMActivity plus the ad screen. The icon row slides up over 1200 ms, the splash
 * icon fades in over the next 1200 ms, and routeTimer fires openNextScreen after a further 3000
 * ms, about 5.4 seconds after onCreate. openNextScreen records the launch count and finishes this
 * activity.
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
import com.smart.clean.ui.util.ChargeStateUtils;
import com.smart.clean.ui.util.LocalUtil;
import com.smart.clean.ui.view.widgets.BubbleView;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;
import com.smart.utils.remoteconf.config.AutoBoostConfigure;

/**
 * 启动页
 */
public class CVActivity extends BActivity {

    private static final String TAG = "CVActivity";

    /**
     * Made visible when the icon fade-in ends.
     */
    private BubbleView splashProgress;
    private ImageView splashIcon;
    private LinearLayout appIconContainer;
    private TextView versionName;
    /**
     * Acts only as a delay; just its end callback is used, so its animated values are not read.
     */
    private ValueAnimator routeTimer;

    /**
     * Every third launch (stored count 0, 3, 6, ...) may show one guide, checked in order: auto
     * boost, smart lock or charge monitor, notification cleaner. Each guide sets its "guided" flag
     * so it is not chosen again. Otherwise HMActivity opens, and CVAActivity is stacked on top if
     * the splash ad is ready. The launch count is incremented in every case.
     */
    private void openNextScreen() {

        AppSettings settings = new AppSettings(this);
        int count = settings.getAppLaunchCount();
        boolean showChange = false;
        if (count % 3 == 0) {
            showChange = true;
        }

        Logger.log(TAG, "count:" + count + ", showChange:" + showChange);

        if (showChange && AutoBoostConfigure.getCurrentConfigure().enable && !settings.isAutoBoostEnabled()
                && !settings.isAutoBoostGuided()) {
            Intent intentGuide = new Intent(this, FBGActivity.class);
            startActivity(intentGuide);
            settings.setAutoBoostGuided();
        } else if (showChange && !settings.isSmartLockGuided() &&
                (ChargeStateUtils.isChargeLockSupported(getApplicationContext()) && !settings.isScreenLockEnabled()
                        || ConfContainerHolderSingleton.isChargeMonitorFunctionEnable()) &&
                !settings.isChargeMonitorEnabled()) {
            Intent intentGuide = new Intent(this, CombinedGuideActivity.class);
            startActivity(intentGuide);
            settings.setSmartLockGuided();
        } else if (showChange && settings.initNotificationClean()
                && !settings.isNotificationClean()
                && !settings.isNotificationCleanerGuided()) {
            Intent intentGuide = new Intent(this, NCGActivity.class);
            startActivity(intentGuide);
            settings.setNotificationCleanerGuided();
        } else {
            Intent intent = new Intent(this, HMActivity.class);
            startActivity(intent);
            boolean isLoaded =
                    NativeModel.getInstance("splash_native")
                            .isNativeReady();
            if (isLoaded) {
                Logger.log(TAG, "NativeModel POSITION_WELCOME_FULL_NATIVE loaded");
                // Started after HMActivity, so the ad screen is on top and closing it reveals the
                // home screen.
                Intent intent2 = new Intent(this, CVAActivity.class);
                startActivity(intent2);

                NativeModel.release(this, NativeModel.splashInterstitial);
            }
        }

        settings.setAppLaunchCount(++count);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_cover);

        Analytics.logAppLaunch(this, "app_icon");

        boolean allowed = LocalUtil.isAllowedRegion(this);

        NativeModel.getInstance("splash_native").loadNative(this, allowed);

        versionName = (TextView) findViewById(R.id.version_name);
        versionName.setText("1.0.9");
        splashProgress = (BubbleView) findViewById(R.id.splash_progress);
        appIconContainer = (LinearLayout) findViewById(R.id.app_icon_container);
        splashIcon = (ImageView) findViewById(R.id.splash_icon);

        Point screenSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        if (display != null) {
            display.getSize(screenSize);
        }

        // Stays 0 when no display is available, so the icons then start with no offset.
        int translationY = screenSize.y;

        // Integer division sets the start offset to a tenth of the screen height, e.g. 1920 gives
        // 192, and the row slides up to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(appIconContainer, "translationY", new float[]{translationY / 10, 0});

        animator.setDuration(1200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                splashIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(splashIcon, "alpha", new float[]{0, 1});
        animator2.setDuration(1200);
        // Delayed 1200 ms so the fade starts as the slide ends.
        animator2.setStartDelay(1200);
        animator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                splashProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator2.start();

        routeTimer = ValueAnimator.ofFloat(50, 100);
        routeTimer.setDuration(3000);
        routeTimer.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                openNextScreen();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Started 2400 ms in, when both animations have finished, so routing happens 3000 ms after
        // that.
        routeTimer.setStartDelay(2400);
        routeTimer.start();

        // Shows the interstitial for the splashInterstitial slot during the splash; openNextScreen
        // later releases that slot when the splash native ad is ready.
        NativeModel.getInstance(this, NativeModel.splashInterstitial).showInterstitial(this, allowed);
    }

    @Override
    protected void onDestroy() {
        if (routeTimer != null) {
            // Listeners are removed before cancel because cancel() also reports onAnimationEnd,
            // which would otherwise route to the next screen from a destroyed activity.
            routeTimer.removeAllListeners();
            routeTimer.cancel();
        }
        super.onDestroy();
    }
}
