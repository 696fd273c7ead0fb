/*
 * Runs a timed memory-boost screen. onCreate starts a scan through MemoryScanner with boostHandler
 * as the callback, spins the turbo image, and schedules a minimum-duration message 6 s later.
 * Handler messages add scanned apps to appList. When the scan ends, the apps are killed one at a
 * time: each kill flies its icon into the center and queues the next kill 100 ms later. The result
 * animation needs both scanDone and minDurationPassed, so whichever is set second starts it; it
 * then shows the freed memory and a countdown close button. Meanwhile a native ad from NativeModel
 * is bound into adContainer according to its type.
 */
package com.smart.clean.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.AdSize;
import com.smart.clean.mod.StatusColorManager;
import com.smart.clean.mod.memory.MemoryScanner;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.dialog.DisableDialog;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.LocalUtil;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.clean.ui.view.adapter.CardHolderBindHelper;
import com.smart.clean.ui.view.card.AppnextAdHolder;
import com.smart.clean.ui.view.widgets.AspectRatioImageView;
import com.smart.clean.ui.view.widgets.CountDownCloseButton;
import com.smart.utils.AdUtils;
import com.smart.utils.ads.NativeHolder;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.remoteconf.config.AutoBoostConfigure;
import com.smart.utils.stats.Analytics;
import com.wemob.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FBActivity extends BActivity {
    /**
     * The handler's own message codes, separate from the small codes 0, 1, 2, 7 and 8 it also
     * handles. MSG_MIN_BOOST_DURATION is sent once, 6 s after onCreate. MSG_KILL_BACKGROUND is
     * posted 100 ms after each kill except the last.
     */
    private static final int MSG_MIN_BOOST_DURATION = 1000;
    private static final int MSG_KILL_BACKGROUND = 1001;
    private static final String TAG = "FBActivity";

    /**
     * Comes from the "entry_point" intent extra and stays null when that extra is absent; it is
     * passed as-is to every ad-loaded analytics call.
     */
    private String entryPoint;
    private ImageView turboImage;
    private RelativeLayout animationContainer;
    private ObjectAnimator rotateAnimator;
    /**
     * Filled by handler message 1 during the scan, handed to MemoryScanner.startSingleKill, and
     * summed by updateResultText.
     */
    private List<RunningAppInfo> appList = new ArrayList<>();
    private TextView resultInfo;
    /**
     * Set in finish(). The handler, both close listeners, the animation listeners and
     * showDisableDialog check it so they stop acting on a closing screen.
     */
    private boolean finished;

    private int screenWidth;
    private int screenHeight;
    private View boostResultGroup;
    private View turboGroup;
    private CountDownCloseButton closeButton;
    private BoostHandler boostHandler;
    /**
     * The two gates of playResultAnimation; both are reset to false in onCreate.
     */
    private boolean scanDone;
    private boolean minDurationPassed;
    /**
     * Assigned from getNative's return value and again inside its listener; destroyed in onDestroy
     * if non-null.
     */
    private NativeHolder adWrapper;
    private View contentView;
    private RelativeLayout adContainer;

    private LayoutInflater inflater;


    /**
     * 绑定wemob native
     */
    private View bindWemobNativeAd(NativeHolder nativeHolder, View convertView) {
        // Fills an inflated wemob card from the ad's title, body, cover and icon. If the holder is
        // null or its ad is not a wemob NativeAd, the view is returned untouched, keeping the
        // layout's own visibility.
        Logger.log(TAG, "bindWemobNativeCard()...");
        AspectRatioImageView coverImage = (AspectRatioImageView) convertView.findViewById(R.id.coverImage);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        AppCompatButton callToAction = (AppCompatButton) convertView.findViewById(R.id.action_btn);

        TextView description = (TextView) convertView.findViewById(R.id.detail);

        NativeAd nativeAd = null;
        if (nativeHolder != null && nativeHolder.ad instanceof NativeAd) {
            nativeAd = (NativeAd) nativeHolder.ad;
        }

        if (nativeAd != null) {
            Logger.log(TAG, "bindAd... show native");
            convertView.setVisibility(View.VISIBLE);

            title.setText(nativeAd.getAdTitle());
            description.setText(nativeAd.getAdBody());


            // The button always shows the fixed install string rather than text from the ad.
            callToAction.setText(R.string.call_to_action_install);

            coverImage.setVisibility(View.VISIBLE);
            // Any exception from parsing an image URL or starting a Glide load is swallowed, so
            // the text fields still appear without images.
            try {
                Glide.with(this).load(Uri.parse(nativeAd.getCoverUrl())).into(coverImage);
                Glide.with(this).load(Uri.parse(nativeAd.getIconUrl())).into(icon);

            } catch (Exception s) {

            }
            // If the holder's priority is allowed, the whole card plus five child views are
            // registered as click targets; otherwise only the button is clickable.
            if (AdUtils.isPriorityAllowed(nativeHolder.priority) && null != convertView) {

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(title);
                clickableViews.add(coverImage);
                clickableViews.add(icon);
                clickableViews.add(description);
                clickableViews.add(callToAction);

                //wemob 设置点击事件
                nativeAd.registerViewForInteraction(convertView, clickableViews);
            } else {
                nativeAd.registerViewForInteraction(callToAction);
            }

            //记录广告展示
            Analytics.logNativeShown(this, "native1");


        }
        return convertView;
    }

    /**
     * 绑定facebook native
     */
    private void bindFacebookNativeAd(View contentView, NativeHolder nativeHolder) {


        // Binds a Facebook ad into an existing card. Nothing changes unless the holder's ad is a
        // Facebook NativeAd that reports loaded, so the card keeps its previous visibility.
        // nativeHolder is dereferenced directly here and must not be null.
        com.facebook.ads.NativeAd fbAd = null;
        if (nativeHolder.ad instanceof com.facebook.ads.NativeAd) {
            fbAd = (com.facebook.ads.NativeAd) nativeHolder.ad;

        }

        if (null != fbAd && fbAd.isAdLoaded()) {


            AspectRatioImageView coverImage = (AspectRatioImageView) contentView.findViewById(R.id.coverImage);
            ImageView icon = (ImageView) contentView.findViewById(R.id.icon);
            TextView title = (TextView) contentView.findViewById(R.id.title);
            AppCompatButton callToAction = (AppCompatButton) contentView.findViewById(R.id.action_btn);

            RelativeLayout adChoicesContainer = (RelativeLayout) contentView.findViewById(R.id.ad_choice_container);

            TextView description = (TextView) contentView.findViewById(R.id.detail);

            // The icon is drawn by the SDK helper; the cover goes through Glide with centerCrop,
            // and any exception is swallowed.
            com.facebook.ads.NativeAd.downloadAndDisplayImage(fbAd.getAdIcon(), icon);
            com.facebook.ads.NativeAd.Image image = fbAd.getAdCoverImage();

            try {
                Glide.with(this).load(image.getUrl()).centerCrop().into(coverImage);

            } catch (Exception s) {

            }

            // The AdChoices view is inserted at index 0 of its container so it sits first among
            // that container's children.
            AdChoicesView adChoicesView = new AdChoicesView(this, fbAd, true);
            adChoicesContainer.addView(adChoicesView, 0);


            title.setText(fbAd.getAdTitle());
            description.setText(fbAd.getAdSubtitle());


            callToAction.setText(fbAd.getAdCallToAction());


            // The priority result is also reported to Analytics. If allowed, four views are
            // registered as click targets (the cover image is not among them); otherwise only the
            // button.
            boolean isPriorityAllowed = AdUtils.isPriorityAllowed(nativeHolder.priority);
            Analytics.setAdAllowed(isPriorityAllowed);
            if (isPriorityAllowed && null != contentView) {

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(title);
                clickableViews.add(icon);
                clickableViews.add(description);
                clickableViews.add(callToAction);

                //fb 设置点击事件
                fbAd.registerViewForInteraction(contentView, clickableViews);
            } else {
                fbAd.registerViewForInteraction(callToAction);
            }

            // The card is made visible only after every field is bound.
            contentView.setVisibility(View.VISIBLE);

        }

    }

    private void addAppInfo(RunningAppInfo app) {
        appList.add(app);
    }

    private void logSingleAppKilled(RunningAppInfo app, int position, int total) {
        Logger.log(TAG, "onSingleAppKilled: " + app.appName);
        return;
    }

    /**
     * Cancels any running rotation first so a single animator drives the image. The image then
     * turns counter-clockwise one full turn every 500 ms, repeating until stopTurboRotation runs,
     * at the latest in onDestroy.
     */
    private void startTurboRotation() {
        stopTurboRotation();
        if (turboImage != null) {
            rotateAnimator = ObjectAnimator.ofFloat(turboImage, "rotation", 0, -360);
            rotateAnimator.setDuration(500);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.start();
        }
    }

    /**
     * Adds a new ImageView of the app's icon to animationContainer and flies it from a random spot
     * to the center over 900 ms, shrinking to 10%. Because of fillAfter, the view then stays in
     * its final transparent, shrunken state.
     */
    private void showKilledAppIcon(RunningAppInfo app) {
        if (animationContainer == null || app == null) {
            return;
        }

        ImageView imageView = new ImageView(getApplicationContext());
        imageView.setImageDrawable(app.getIcon());

        animationContainer.addView(imageView);

//        ~ handle animation
        AnimationSet animationSet = new AnimationSet(true);
        // The two alpha steps fade in over 0–300 ms, then out over 300–900 ms. The set shares one
        // interpolator because of the true flag.
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation1.setDuration(300);
        animationSet.addAnimation(alphaAnimation1);

        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation2.setDuration(600);
        alphaAnimation2.setStartOffset(300);
        animationSet.addAnimation(alphaAnimation2);

        // Start coordinates are fractions of the parent size, each drawn from the range 0 to 1.
        Random random = new Random();
        Float randomLeft = random.nextFloat();
        Float randomTop = random.nextFloat();

        // keep the start point away from the center area
        if (randomLeft > 0.16f && randomLeft < 0.83f && randomTop > 0.16f && randomTop < 0.83f) {
            // The point is moved only when both coordinates fall inside the middle box (0.16 to
            // 0.83), and only the top value changes, pushing it near an edge. For example, 0.25
            // becomes 0.09, 0.40 becomes 0.07, 0.60 becomes 0.90 and 0.75 becomes 0.92.
            if (randomTop < 0.33f) {
                randomTop = randomTop - 0.16f;
            } else if (randomTop >= 0.33f && randomTop <= 0.5f) {
                randomTop = randomTop - 0.33f;
            } else if (randomTop > 0.5f && randomTop < 0.67f) {
                randomTop = 1.0f - (randomTop - 0.5f);
            } else if (randomTop >= 0.67f) {
                randomTop = 1.0f - (randomTop - 0.67f);
            }
        }

        // RELATIVE_TO_PARENT values multiply the parent's width and height and are applied as
        // offsets from the view's laid-out position. The view is added without layout rules, so
        // that position is the top-left corner.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, randomLeft,
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, randomTop,
                Animation.RELATIVE_TO_PARENT, 0.5f
        );
        translateAnimation.setDuration(900);
        animationSet.addAnimation(translateAnimation);


        // Shrinks to 10% around a pivot placed half the parent's width and height from the view's
        // origin, so the shrink matches the flight toward the center.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 0.1f, 1.0f, 0.1f,
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        scaleAnimation.setDuration(900);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);

        imageView.startAnimation(animationSet);

    }

    /**
     * position is the zero-based index of the killed app and total the number of apps. After the
     * last one (e.g. pos 4 of 5), single kill stops and the result animation is attempted.
     * Otherwise the next kill is triggered 100 ms later.
     */
    private void onAppKilled(RunningAppInfo app, int position, int total) {
        Logger.log(TAG, "onSingleAppKilled: " + app.appName + ", pos:" + position + ", total:" + total);

        // The icon animation runs for every kill, the last one included.
        showKilledAppIcon(app);
        // Last app: single-kill mode stops and scanDone is set. The result still waits for
        // minDurationPassed.
        if (position + 1 == total) {
            MemoryScanner.INSTANCE.stopSingleKill();
            scanDone = true;
            playResultAnimation();
        } else {
            // Removing any pending trigger first keeps at most one MSG_KILL_BACKGROUND in the
            // queue, so kills cannot double up.
            if (boostHandler.hasMessages(MSG_KILL_BACKGROUND)) {
                boostHandler.removeMessages(MSG_KILL_BACKGROUND);
            }
            boostHandler.sendEmptyMessageDelayed(MSG_KILL_BACKGROUND, 100);
        }
    }


    /**
     * Nulling the field lets a second call, and the check in startTurboRotation, see that no
     * animator is running.
     */
    private void stopTurboRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Does nothing once finish() has run or the activity is finishing, so no dialog is attached to
     * a closing screen.
     */
    private void showDisableDialog() {
        if (finished || isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        DisableDialog.newInstance().show(fragmentManager, "disable_dialog");
    }

    private void onBoostStarted() {

    }

    /**
     * With apps found, the list, the handler and 100 go to MemoryScanner, and the first kill is
     * triggered; onAppKilled schedules each later kill. With an empty list, the kill phase is
     * skipped and the screen goes straight to the result.
     */
    private void onScanFinished() {
        if (appList.size() > 0) {
            MemoryScanner.INSTANCE.startSingleKill(appList, boostHandler, 100);
            MemoryScanner.INSTANCE.triggerNextKill();
        } else {
            scanDone = true;
            playResultAnimation();
        }
    }

    /**
     * Returns early until both gates are set. The text is filled first. After a 900 ms delay (the
     * same length as a killed icon's flight), turboGroup zooms out over 500 ms, then
     * boostResultGroup zooms in over 500 ms, then the close button appears and starts counting
     * down.
     */
    private void playResultAnimation() {
        if (minDurationPassed && scanDone) {
            updateResultText();
            YoYo.with(Techniques.ZoomOut)
                    .duration(500)
                    .delay(900)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // These listeners can fire after finish(), so each one checks the flag
                            // before touching views.
                            if (finished) {
                                return;
                            }

                            YoYo.with(Techniques.ZoomIn).duration(500).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    if (finished) {
                                        return;
                                    }

                                    closeButton.setVisibility(View.VISIBLE);
                                    closeButton.startCountDown();
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).playOn(boostResultGroup);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .playOn(turboGroup);
        }
    }

    /**
     * Adds up memSize only for apps marked recommended. Sizes are in KB, so two recommended apps
     * of 20480 and 10240 KB give 30720, which is passed on as 31,457,280 bytes.
     */
    private void updateResultText() {
        int recommendedMemorySize = 0;
        for (RunningAppInfo app : appList) {
            if (app.recommended)
                recommendedMemorySize = recommendedMemorySize + app.memSize;
        }

        // Three separate span objects are needed because setting the same span object again moves
        // it instead of copying it; the two label spans therefore cannot share one instance.
        TextAppearanceSpan normalText = new TextAppearanceSpan(this, R.style.AutoBoostNormalText);
        TextAppearanceSpan numberText = new TextAppearanceSpan(this, R.style.AutoBoostNumberText);
        TextAppearanceSpan normalText2 = new TextAppearanceSpan(this, R.style.AutoBoostNormalText);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        int start = stringBuilder.length();
        stringBuilder.append(getString(R.string.boost_free_label));
        // Each part is styled from its recorded start to the current end. With
        // SPAN_INCLUSIVE_EXCLUSIVE, text inserted at a span's start joins that span.
        stringBuilder.setSpan(normalText, start, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // MemoryScanner use KB for memory size
        start = stringBuilder.length();
        stringBuilder.append(MemoryUtils.formatSize(recommendedMemorySize * 1024L));
        stringBuilder.setSpan(numberText, start, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        start = stringBuilder.length();
        stringBuilder.append(getString(R.string.auto_boost_ram_label));
        stringBuilder.setSpan(normalText2, start, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        resultInfo.setText(stringBuilder);
    }

    private void loadAd() {
        // getNative's return value is bound right away in the code further down, and the listener
        // binds any holder delivered later. Both paths handle the types fb, admob/adx,
        // admob_banner, appnext and wemob; any other type adds nothing.
        adWrapper = NativeModel.getInstance(this, NativeModel.fastBoostNative).getNative(new NativeModel.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeHolder holder) {
                adWrapper = holder;
                View adView = null;
                // Holders that arrive while the activity is finishing are ignored.
                if (null != adWrapper && !isFinishing()) {

                    // The fb path does not create a view. It reuses the first child already in
                    // adContainer and shows nothing if the container is empty. removeAllViews
                    // followed by re-adding leaves that card as the only child.
                    if (adWrapper.type.equals("fb")) {
                        if (adContainer.getChildCount() > 0) {
                            adView = adContainer.getChildAt(0);
                        }
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                            bindFacebookNativeAd(adView, adWrapper);
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                            Analytics.logAdLoaded(FBActivity.this, entryPoint, "loaded_fb");
                        }

                    } else if (adWrapper.type.equals("admob") || adWrapper.type.equals("adx")) {
                        // For these types the ad object is itself a View; it is added full-width
                        // and centered.
                        adView = (View) adWrapper.ad;
                        RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        linearLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

                        adContainer.addView(adView, linearLayout);
                        Analytics.logAdLoaded(FBActivity.this, entryPoint, "loaded_admob");
                    } else if (adWrapper.type.equals("admob_banner")) {
                        adView = (View) adWrapper.ad;
                        RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        linearLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

                        adContainer.addView(adView, linearLayout);
                        Analytics.logAdLoaded(FBActivity.this, entryPoint, "loaded_admob_banner");
                    } else if (adWrapper.type.equals("appnext")) {

                        // The appnext card is built by CardHolderBindHelper from a freshly
                        // inflated layout.
                        adView = CardHolderBindHelper.bindAppnextNativeCard(adWrapper, new AppnextAdHolder(inflater.inflate(R.layout.appnext_ad_medium, null)));


                        RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        linearLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

                        adContainer.addView(adView, linearLayout);
                        Analytics.logAdLoaded(FBActivity.this, entryPoint, "loaded_appnext");
                    } else if (adWrapper.type.equals("wemob")) {
                        //wemob native广告
                        adView = inflater.inflate(R.layout.v_fastboost_native_ad_medium, null);

                        // The wemob card is inflated from its own layout and bound here. If
                        // binding finds no wemob ad, the layout is still added as inflated.
                        adView = bindWemobNativeAd(adWrapper, adView);

                        RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        linearLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

                        adContainer.addView(adView, linearLayout);
                        Analytics.logAdLoaded(FBActivity.this, entryPoint, "loaded_wemob_native");

                    }

                    Logger.log(TAG, "fb ad loaded!");
                }
            }
        });


        if (null != adWrapper) {


            // Same handling as the listener, for a holder that getNative returned right away.
            if (adWrapper.type.equals("fb")) {
                View adView = null;
                if (adContainer.getChildCount() > 0) {
                    adView = adContainer.getChildAt(0);
                }
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                    bindFacebookNativeAd(adView, adWrapper);

                    Analytics.logAdLoaded(FBActivity.this, entryPoint, "fb");
                }
            } else if ((adWrapper.type.equals("admob") || adWrapper.type.equals("adx")) && !isFinishing()) {
                View adView = (View) adWrapper.ad;
                RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

                adContainer.addView(adView, linearLayout);
                Analytics.logAdLoaded(FBActivity.this, entryPoint, "admob");
            } else if (adWrapper.type.equals("admob_banner") && !isFinishing()) {
                View adView = (View) adWrapper.ad;
                RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

                adContainer.addView(adView, linearLayout);
                Analytics.logAdLoaded(FBActivity.this, entryPoint, "admob_banner");
            } else if (adWrapper.type.equals("appnext")) {

                View adView = CardHolderBindHelper.bindAppnextNativeCard(adWrapper, new AppnextAdHolder(inflater.inflate(R.layout.appnext_ad_medium, null)));


                RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

                adContainer.addView(adView, linearLayout);
                Analytics.logAdLoaded(FBActivity.this, entryPoint, "loaded_appnext");
            } else if (adWrapper.type.equals("wemob")) {
                View adView = inflater.inflate(R.layout.v_fastboost_native_ad_medium, null);

                adView = bindWemobNativeAd(adWrapper, adView);

                RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

                adContainer.addView(adView, linearLayout);
                Analytics.logAdLoaded(FBActivity.this, entryPoint, "loaded_wemob_native");

            }
        }

    }


    /**
     * The flag is set after super.finish(), and every deferred callback checks it before acting.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
        finished = true;
        Logger.log("FBActivity", "finish() ........................");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_fast_boost);
        // Kept for loadAd, which inflates the appnext and wemob ad layouts.
        inflater = LayoutInflater.from(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        contentView = findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        turboImage = (ImageView) findViewById(R.id.turbo);
        animationContainer = (RelativeLayout) findViewById(R.id.animation_container);
        resultInfo = (TextView) findViewById(R.id.boost_result_info);
        turboGroup = findViewById(R.id.turbo_group);
        boostResultGroup = findViewById(R.id.boost_result_group);
        closeButton = (CountDownCloseButton) findViewById(R.id.btn_close);
        // Both the click and the countdown end call finish() only if it hasn't run yet, so
        // whichever fires second does nothing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!finished && !isFinishing()) {
                    finish();
                }
            }
        });
        closeButton.setOnCountDownListener(new CountDownCloseButton.CountDownFinishListener() {
            @Override
            public void onFinished() {
                if (!finished
                        && !isFinishing()) {
                    finish();
                }
            }
        });

        // The handler must exist before the delayed message, the scan and the single-kill phase
        // can use it.
        boostHandler = new BoostHandler(this);

        // Whatever the scan speed, the result cannot appear until this message sets
        // minDurationPassed, 6000 ms after creation.
        boostHandler.sendMessageDelayed(boostHandler.obtainMessage(MSG_MIN_BOOST_DURATION), 6 * 1000);
        minDurationPassed = false;
        scanDone = false;
        finished = false;
        // Scan progress comes back as messages to boostHandler, handled in
        // BoostHandler.handleMessage.
        MemoryScanner.INSTANCE.startScan(boostHandler);
        startTurboRotation();

        // update the last boost time
        AppSettings appSettings = new AppSettings(getApplicationContext());
        appSettings.saveLastBoostTime();

        StatusColorManager.getInstance().resetToStart();

        Intent intent = getIntent();
        if (null != intent && intent.hasExtra("entry_point")) {
            entryPoint = intent.getStringExtra("entry_point");
            Analytics.logEntryPoint(this, entryPoint);
        }
        // Starts a medium-rectangle load for this placement, passing whether the region is
        // allowed. loadAd, called right after, picks up any holder that is already available.
        boolean regionAllowed = LocalUtil.isAllowedRegion(this);
        NativeModel.getInstance(this, NativeModel.fastBoostNative).loadNative(this, regionAllowed, AdSize.MEDIUM_RECTANGLE);
        loadAd();

        // For an auto-triggered boost, the last auto-boost time is stored as half an interval in
        // the past. For example, an interval of 60,000 stores the current time minus 30,000. The
        // trigger flag is then cleared so this adjustment happens only once.
        if (appSettings.isAutoBoostTrigger()) {
            Analytics.logEvent("FBA Postpone");
            long interval = AutoBoostConfigure.getCurrentConfigure().interval;
            long postpone = interval / 2;
            appSettings.setLastAutoBoostTime(System.currentTimeMillis() - postpone);
            appSettings.setAutoBoostTrigger(false);
        }

        // The overflow menu handles only the turn-off item, which opens the disable dialog.
        // Returning false reports the click as not consumed.
        findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(FBActivity.this, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_turn_off) {
                            showDisableDialog();
                        }

                        return false;
                    }
                });

                popup.inflate(R.menu.smart_lock_menu);
                popup.show();
            }
        });
    }


    /**
     * Static, holding only a weak reference, so queued delayed messages such as the 6 s one do not
     * keep a destroyed activity reachable.
     */
    private static final class BoostHandler extends Handler {
        private WeakReference<FBActivity> activityRef;

        public BoostHandler(FBActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            FBActivity activity = activityRef.get();
            // Drops every message once the activity is collected or has called finish().
            if (activity == null || activity.finished) {
                return;
            }

            RunningAppInfo app;
            switch (message.what) {
                // Message 1 carries a RunningAppInfo in obj. Messages 7 and 8 carry one in obj,
                // with the zero-based position in arg1 and the total in arg2; message 7 is only
                // logged.
                case 0:
                    Logger.log(TAG, "MSG_ON_GET_STARTED");
                    activity.onBoostStarted();
                    return;
                case 1:
                    Logger.log(TAG, "MSG_ON_GET_APP");
                    app = (RunningAppInfo) message.obj;
                    activity.addAppInfo(app);
                    return;
                case 2:
                    Logger.log(TAG, "MSG_ON_GET_FINISHED");
                    activity.onScanFinished();
                    return;
                case 7:
                    app = (RunningAppInfo) message.obj;
                    activity.logSingleAppKilled(app, message.arg1, message.arg2);
                    return;
                case 8:
                    app = (RunningAppInfo) message.obj;
                    activity.onAppKilled(app, message.arg1, message.arg2);
                    return;
                // The delayed kill request queued by onAppKilled, forwarded to MemoryScanner.
                case MSG_KILL_BACKGROUND:
                    MemoryScanner.INSTANCE.triggerNextKill();
                    return;
                // Opens the time gate and retries the result, which plays only if the scan has
                // already finished.
                case MSG_MIN_BOOST_DURATION:
                    Logger.log(TAG, "MSG_MIN_BOOST_DURATION");
                    activity.minDurationPassed = true;
                    activity.playResultAnimation();
                    return;
                default:
                    return;
            }
        }
    }


    /**
     * Stops the endless rotation, releases this placement's NativeModel, and destroys the ad
     * holder if one was obtained.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTurboRotation();
        NativeModel.release(this, NativeModel.fastBoostNative);
        if (adWrapper != null) {
            adWrapper.destroy();
        }


    }
}
