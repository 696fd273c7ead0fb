/*
 * Runs a timed memory boost screen: an intro rocket animation, a looping idle animation while
 * running apps are scanned and stopped, then the boost result and a native ad. onCreate preloads
 * the ad and queues a message that fires after MIN_BOOST_DURATION; the first pre-draw starts the
 * rocket scale animation, whose end starts the idle loop and the scan. Scanner events come back
 * through ActivityHandler, which sets boostFinished and minDurationElapsed. tryShowAd continues
 * only when both flags are set; it places the ad and then runs revealBoostMessage. The isFinished
 * flag, set in finish(), stops handler messages and animation callbacks from touching views
 * afterwards.
 */
package com.smart.clean.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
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
import com.smart.clean.ui.view.widgets.StarCircleView;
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

import org.litepal.LitePalApplication;

/**
 * Shows the one tap boost animation followed by the boost result and an ad.
 */
public class OTBActivity extends BActivity {

    private static final String TAG = "OTBActivity";

    /**
     * A message 'what' code, not a duration. It is kept apart from the codes 0 to 5 that the
     * handler receives from the scanner.
     */
    private static final int MSG_MIN_BOOST_DURATION = 1000;

    /**
     * Milliseconds before the result may appear, even if the boost finishes sooner.
     */
    private static final long MIN_BOOST_DURATION = 6000;
    private int screenWidth;
    private int screenHeight;
    private View contentView;

    private RelativeLayout adContainer;
    private TextView messageView;

    private View translucentBackground;
    private ImageView rocketImage;

    private RelativeLayout boostViewContainer;
    private StarCircleView starView;
    private View boostMessageContainer;
    private ObjectAnimator rocketAnimator;
    private ValueAnimator starAnimator;

    /**
     * Sum of memSize over recommended apps, set in onGetFinished. It is multiplied by 1024 before
     * being passed to showBoostText.
     */
    private int totalBoostedSize;
    /**
     * Filled in arrival order by handler messages with code 1, then read by onGetFinished and
     * passed whole to startKill.
     */
    private List<RunningAppInfo> runningApps;

    private ActivityHandler activityHandler;
    /**
     * Both this flag and minDurationElapsed must be true before tryShowAd does anything; whichever
     * message arrives second triggers the result.
     */
    private boolean boostFinished;
    private boolean minDurationElapsed;
    /**
     * Set in finish() after super.finish(). The handler, the intro animation's end callback and
     * revealBoostMessage all check it.
     */
    private boolean isFinished;
    /**
     * Holds the last ad returned by getNative or its listener; onDestroy destroys it.
     */
    private NativeHolder adResult;
    /**
     * Analytics label for how the screen was opened; "Shortcut" when the intent has no entry_point
     * extra.
     */
    private String entryPoint;
    private LayoutInflater inflater;

    /**
     * Static, with a weak reference, so that the six-second delayed message does not keep a
     * finished activity reachable.
     */
    private static final class ActivityHandler extends Handler {

        private WeakReference<OTBActivity> activityRef;

        public ActivityHandler(OTBActivity activity) {
            activityRef = new WeakReference<OTBActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OTBActivity activity = activityRef.get();
            // Drops every message once the activity has been collected or finish() has run, so
            // late scanner events touch no views.
            if (activity != null && !activity.isFinished) {
                // Codes 0 to 5 are the scanner events this handler is given through startScan and
                // startKill.
                switch (msg.what) {
                    case 0:
                        Logger.log(TAG, "MSG_ON_GET_STARTED");
                        activity.onGetStarted();
                        break;
                    case 1:
                        Logger.log(TAG, "MSG_ON_GET_APP");
                        activity.addRunningApp((RunningAppInfo) msg.obj);
                        break;
                    case 2:
                        Logger.log(TAG, "MSG_ON_GET_FINISHED");
                        activity.onGetFinished();
                        break;
                    case 3:
                        Logger.log(TAG, "MSG_ON_BOOST_START");
                        activity.onBoostStart();
                        break;
                    // Progress is only logged; the UI does not change during the kill.
                    case 4:
                        Logger.log(TAG, "MSG_ON_BOOST_IN_PROGRESS");
                        break;
                    case 5:
                        Logger.log(TAG, "MSG_ON_BOOST_FINISHED");
                        activity.boostFinished = true;
                        activity.tryShowAd();
                        break;
                    // Queued once from onCreate. It may arrive before or after code 5, so both
                    // paths call tryShowAd and let it check both flags.
                    case MSG_MIN_BOOST_DURATION:
                        Logger.log(TAG, "MSG_MIN_BOOST_DURATION");
                        activity.minDurationElapsed = true;
                        activity.tryShowAd();
                        break;

                }
            }

        }
    }

    @Override
    public void finish() {
        // isFinished is set after super.finish(), and callbacks check it to stop after this point.
        super.finish();
        overridePendingTransition(-1, -1);
        isFinished = true;
        Logger.log(TAG, "finish() ........................");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, and paired with the same call in finish().
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_one_tap_boost);
        inflater = LayoutInflater.from(this);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // screenHeight is the distance the rocket flies upward in revealBoostMessage, so that it
        // leaves the screen.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        contentView = findViewById(android.R.id.content);

        // Waits for the first pre-draw so the views are measured; startIdleAnimations reads
        // starView's measured height. The listener removes itself so the intro runs once, and
        // returning true lets that frame draw.
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                startRocketScaleAnimation();
                return true;
            }
        });
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        messageView = (TextView) findViewById(R.id.message);
        translucentBackground = findViewById(R.id.translucent_background);
        rocketImage = (ImageView) findViewById(R.id.boost_rocket);
        boostViewContainer = (RelativeLayout) findViewById(R.id.boost_view_container);
        boostMessageContainer = findViewById(R.id.boost_message_container);
        // Hidden until the reveal animation's start callback makes it visible.
        boostMessageContainer.setVisibility(View.INVISIBLE);
        // The empty listener makes the container clickable, so taps on it are consumed and do
        // nothing.
        boostMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        starView = (StarCircleView) findViewById(R.id.boost_star);
        starView.setVisibility(View.INVISIBLE);

        boolean allow = LocalUtil.isAllowedRegion(this);
        // The ad load starts here so that it may be ready by the time tryShowAd asks for it, at
        // least six seconds later.
        NativeModel.getInstance(this, NativeModel.fastBoostNative).loadNative(this, allow, (AdSize.MEDIUM_RECTANGLE));

        activityHandler = new ActivityHandler(this);
        // Counts the minimum duration from creation. It is not from the start of the scan, which
        // begins only after the intro animation.
        activityHandler.sendMessageDelayed(activityHandler.obtainMessage(MSG_MIN_BOOST_DURATION), MIN_BOOST_DURATION);

        // Resetting the flags after queuing is safe: the handler runs on this thread and cannot
        // deliver the message until onCreate returns.
        minDurationElapsed = false;
        boostFinished = false;
        isFinished = false;

        if (runningApps == null) {
            runningApps = new ArrayList<RunningAppInfo>();
        }

        final AppSettings settings = new AppSettings(LitePalApplication.getContext());
        settings.saveLastBoostTime();

        StatusColorManager.getInstance().resetToStart();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            entryPoint = intent.getStringExtra("entry_point");
            Analytics.logBoostEntry(this, entryPoint);
        } else {
            // A missing extra counts as a shortcut launch. Only this path can postpone a pending
            // automatic boost.
            entryPoint = "Shortcut";
            Analytics.logBoostEntry(this, entryPoint);

            // Delay the next auto boost to half an interval from now
            if (settings.isAutoBoostTrigger()) {
                Analytics.logEvent("FBA Postpone");
                // Example: with an interval of 60000 ms the last auto boost time becomes now minus
                // 30000 ms. Clearing the trigger means one postponement per trigger.
                long interval = AutoBoostConfigure.getCurrentConfigure().interval;
                long offset = interval / 2;
                settings.setLastAutoBoostTime(System.currentTimeMillis() - offset);
                settings.setAutoBoostTrigger(false);
            }
        }

        // Shortcut launches hide the overflow button; other entry points get a popup whose
        // turn-off item opens DisableDialog.
        if (entryPoint.equals("Shortcut")) {
            findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PopupMenu popupMenu = new PopupMenu(OTBActivity.this, v);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.action_turn_off) {
                                showDisableDialog();
                            }
                            // Returns false, so the item is reported as not handled, even after
                            // the dialog is shown.
                            return false;
                        }
                    });
                    popupMenu.inflate(R.menu.smart_lock_menu);
                    popupMenu.show();
                }
            });
        }

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against calling finish() a second time if a click arrives while the
                // activity is already finishing.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    private void addRunningApp(RunningAppInfo appInfo) {
        runningApps.add(appInfo);
    }

    private void showDisableDialog() {
        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            DisableDialog dialog = DisableDialog.newInstance();
            dialog.show(fragmentManager, "disable_dialog");
        }
    }

    private void startRocketScaleAnimation() {
        // Scale overshoots from 0.6 to 1.15 and settles at 1 over 400 ms. The same value drives
        // the rocket and its container, so both grow together.
        ValueAnimator rocketScaleAnimator = ValueAnimator.ofFloat(0.6f, 1.15f, 1f);
        rocketScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                Logger.log(TAG, "onAnimationUpdate:" + value);
                rocketImage.setScaleX(value);
                rocketImage.setScaleY(value);
                boostViewContainer.setScaleX(value);
                boostViewContainer.setScaleY(value);
            }
        });
        rocketScaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Starts the idle loop and scan only if the screen was not closed during the 400
                // ms intro.
                if (!isFinished) {
                    startIdleAnimations();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        rocketScaleAnimator.setInterpolator(new DecelerateInterpolator());
        rocketScaleAnimator.setDuration(400);
        rocketScaleAnimator.start();
    }

    private void startIdleAnimations() {
        // The rocket bobs 20 px down and back each second, repeating until revealBoostMessage or
        // onDestroy cancels it.
        rocketAnimator = ObjectAnimator.ofFloat(rocketImage, View.TRANSLATION_Y, 0f, 20f, 0f);
        rocketAnimator.setDuration(1000);
        rocketAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rocketAnimator.start();

        LinearInterpolator interpolator = new LinearInterpolator();

        starView.setVisibility(View.VISIBLE);
        // The stars scroll through one full measured height every 600 ms, linearly and forever.
        // The measured height is valid because this runs after the first pre-draw.
        starAnimator = ValueAnimator.ofFloat(0, starView.getMeasuredHeight());
        starAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                starView.setStarOffset(0, value);
            }
        });
        starAnimator.setInterpolator(interpolator);
        starAnimator.setDuration(600);
        starAnimator.setRepeatCount(ValueAnimator.INFINITE);
        starAnimator.start();

        // Scan results come back as messages on activityHandler while the idle loop plays.
        MemoryScanner.INSTANCE.startScan(activityHandler);
    }

    private void onGetStarted() {
    }

    private void onGetFinished() {
        // Example: recommended apps with memSize 2048 and 1024 plus an unrecommended one of 4096
        // give 3072. Every collected app, recommended or not, is still passed to startKill.
        totalBoostedSize = 0;
        for (RunningAppInfo runningApp : runningApps) {
            if (runningApp.recommended) {
                totalBoostedSize += runningApp.memSize;
            }
        }
        MemoryScanner.INSTANCE.startKill(runningApps, activityHandler);
    }

    private void onBoostStart() {
    }

    // Shows the result only once the boost finished and the minimum duration has passed
    private void tryShowAd() {
        // Reached once per flag message; does nothing until the second of the two flags is set.
        if (minDurationElapsed && boostFinished) {
            Analytics.logBoostResult(this, entryPoint);
            // From here on, a tap on the translucent background closes the screen.
            translucentBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(TAG, "click translucentBgView!");
                    finish();
                }
            });
            // getNative may return an ad at once and may also report one later through the listener.
            // The listener path only swaps the ad view; the boost message is revealed by the path
            // below.
            adResult = NativeModel.getInstance(this, NativeModel.fastBoostNative).getNative(new NativeModel.OnAdLoadedListener() {
                @Override
                public void onAdLoaded(NativeHolder holder) {
                    adResult = holder;
                    if (adResult != null && !isFinishing()) {
                        View view = LayoutInflater.from(OTBActivity.this).inflate(R.layout.c_native_ad_medium_lock_screen, adContainer, false);
                        // Same type dispatch as the immediate path below, but it only swaps the
                        // view in the container; the reveal is not triggered here.
                        if (adResult.type.equals("fb")) {
                            bindFacebookNativeAd(view, adResult);
                        } else if (adResult.type.equals("admob") || adResult.type.equals("adx")) {
                            view = (View) adResult.ad;
                        } else if (adResult.type.equals("admob_banner")) {
                            view = (View) adResult.ad;
                        } else if (adResult.type.equals("appnext")) {
                            AppnextAdHolder appnextAdHolder = new AppnextAdHolder(inflater.inflate(R.layout.appnext_ad_medium, null));
                            view = CardHolderBindHelper.bindAppnextNativeCard(adResult, appnextAdHolder);

                        } else if (adResult.type.equals("wemob")) {
                            view = bindWemobNativeCard(adResult, view);
                        }

                        adContainer.removeAllViews();
                        adContainer.addView(view);
                        Logger.log(TAG, "fb ad loaded!");
                    }
                }
            });
            if (adResult != null && !isFinishing()) {
                View view = LayoutInflater.from(this).inflate(R.layout.c_native_ad_medium_lock_screen, adContainer, false);
                // "fb" and "wemob" fill the inflated layout, the admob kinds use the ad object
                // itself as the view, and "appnext" uses its own layout. Any other type adds the
                // inflated layout unfilled.
                if (adResult.type.equals("fb")) {
                    bindFacebookNativeAd(view, adResult);
                } else if (adResult.type.equals("admob") || adResult.type.equals("adx")) {
                    view = (View) adResult.ad;
                } else if (adResult.type.equals("admob_banner")) {
                    view = (View) adResult.ad;
                } else if (adResult.type.equals("appnext")) {
                    AppnextAdHolder appnextAdHolder = new AppnextAdHolder(inflater.inflate(R.layout.appnext_ad_medium, null));
                    view = CardHolderBindHelper.bindAppnextNativeCard(adResult, appnextAdHolder);

                } else if (adResult.type.equals("wemob")) {
                    view = bindWemobNativeCard(adResult, view);
                }

                adContainer.removeAllViews();
                // Registered before addView so the reveal runs after the ad is laid out, and the
                // measured sizes it reads include the ad. Removing the listener on its first call
                // makes the reveal run once.
                adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        revealBoostMessage();
                    }
                });
                adContainer.addView(view);
                Logger.log(TAG, "fb ad loaded!");
            } else {
                // With no ad ready now, the message is revealed at once; a later ad from the
                // listener only fills the container.
                revealBoostMessage();
            }
        }
    }


    /**
     * Fills the inflated card when tempAdResult.ad is a wemob NativeAd, and otherwise returns the
     * view unchanged. Image load exceptions are swallowed, leaving the images empty. An allowed
     * priority makes the whole card and five of its views clickable; otherwise only the button is.
     */
    private View bindWemobNativeCard(NativeHolder tempAdResult, View view) {
        Logger.log(TAG, "bindWemobNativeCard()...");
        AspectRatioImageView wemob_coverImage = (AspectRatioImageView) view.findViewById(R.id.coverImage);
        ImageView wemob_icon = (ImageView) view.findViewById(R.id.icon);
        TextView wemob_title = (TextView) view.findViewById(R.id.title);
        AppCompatButton wemob_action_btn = (AppCompatButton) view.findViewById(R.id.action_btn);
        TextView wemob_detail = (TextView) view.findViewById(R.id.detail);
        NativeAd nativeAd_wemob = null;
        if (tempAdResult != null && tempAdResult.ad instanceof NativeAd) {
            nativeAd_wemob = (NativeAd) tempAdResult.ad;
        }

        if (nativeAd_wemob != null) {
            Logger.log(TAG, "bindAd... show native");
            view.setVisibility(View.VISIBLE);
            wemob_title.setText(nativeAd_wemob.getAdTitle());
            wemob_detail.setText(nativeAd_wemob.getAdBody());
            wemob_action_btn.setText(R.string.call_to_action_install);

            wemob_coverImage.setVisibility(View.VISIBLE);
            try {
                Glide.with(this).load(Uri.parse(nativeAd_wemob.getCoverUrl())).into(wemob_coverImage);
                Glide.with(this).load(Uri.parse(nativeAd_wemob.getIconUrl())).into(wemob_icon);
            } catch (Exception e) {
            }

            boolean priorityAllow = AdUtils.isPriorityAllowed(tempAdResult.priority);
            if (priorityAllow && view != null) {
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(wemob_title);
                clickableViews.add(wemob_coverImage);
                clickableViews.add(wemob_icon);
                clickableViews.add(wemob_detail);
                clickableViews.add(wemob_action_btn);
                nativeAd_wemob.registerViewForInteraction(view, clickableViews);
            } else {
                nativeAd_wemob.registerViewForInteraction(wemob_action_btn);
            }
        }
        return view;
    }

    private void revealBoostMessage() {
        if (!isFinished) {
            try {
                // Stops the star loop before the result appears; the rocket loop is replaced
                // further down.
                starAnimator.cancel();

                final Animator revealAnimator;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int width = boostMessageContainer.getMeasuredWidth();
                    int height = boostMessageContainer.getMeasuredHeight();
                    int topHeight = boostViewContainer.getMeasuredHeight();
                    int x = width / 2;
                    // Example: width 1080, height 1600 and top container height 600 give a centre
                    // at (540, 1300), a start radius of 300 and an end radius of 1600. The circle
                    // starts half the rocket area's height above the container's bottom edge.
                    int y = height - topHeight / 2;

                    int startRadius = topHeight / 2;
                    int endRadius = (int) Math.max(width, height);

                    revealAnimator = ViewAnimationUtils.createCircularReveal(boostMessageContainer, x, y, startRadius, endRadius);
                } else {
                    // Before Lollipop a circular reveal is not available, so the container fades
                    // in instead.
                    revealAnimator = ObjectAnimator.ofFloat(boostMessageContainer, View.ALPHA, 0f, 1f);
                }
                revealAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The container becomes visible only when the animation actually starts,
                        // which is after the 60 ms start delay.
                        boostMessageContainer.setPivotX(0F);
                        boostMessageContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Nothing
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // Nothing
                    }
                });

                revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                revealAnimator.setDuration(400);
                revealAnimator.setStartDelay(60);
                revealAnimator.start();

                if (rocketAnimator.isRunning()) {
                    rocketAnimator.cancel();
                }
                // Replaces the bobbing loop with a single accelerating flight from rest to a full
                // screen height upward.
                rocketAnimator = ObjectAnimator.ofFloat(rocketImage, View.TRANSLATION_Y, 0f, -screenHeight);
                rocketAnimator.setInterpolator(new AccelerateInterpolator());
                rocketAnimator.setDuration(400);
                rocketAnimator.start();

                boostViewContainer.setVisibility(View.INVISIBLE);

                // The multiplication is done in long, so a large total is not cut off by int
                // overflow; 3,000,000 × 1024 is already past the int range.
                showBoostText(totalBoostedSize * 1024L);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared ad model and destroys the held ad. The animators are checked for
        // null because they exist only once the animations have started.
        NativeModel.release(this, NativeModel.fastBoostNative);
        if (adResult != null) {
            adResult.destroy();
        }
        if (rocketAnimator != null) {
            rocketAnimator.cancel();
        }
        if (starAnimator != null) {
            starAnimator.cancel();
        }
    }

    /**
     * Only the first two parts from splitSize are used. They are styled as the size, followed by
     * the message in its own style.
     */
    private void showBoostText(long cleanedSize) {
        // If splitSize gave "12" and "MB", the size-styled span would cover "12MB", with the
        // message-styled text following directly.
        String[] size = MemoryUtils.splitSize(cleanedSize);
        TextAppearanceSpan appearanceSpan1 = new TextAppearanceSpan(this, R.style.FastBoostSizeStyle);
        TextAppearanceSpan appearanceSpan2 = new TextAppearanceSpan(this, R.style.FastBoostMessageStyle);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int start1 = spannableStringBuilder.length();
        spannableStringBuilder.append(size[0] + size[1]);
        int end1 = spannableStringBuilder.length();
        spannableStringBuilder.setSpan(appearanceSpan1, start1, end1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int start2 = spannableStringBuilder.length();

        spannableStringBuilder.append(getResources().getString(R.string.fast_boost_message));
        int end2 = spannableStringBuilder.length();
        spannableStringBuilder.setSpan(appearanceSpan2, start2, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        messageView.setText(spannableStringBuilder);
    }

    /**
     * Binds only when holder.ad is a loaded Facebook NativeAd; otherwise the view is left as
     * inflated. The icon is loaded by the ad SDK and the cover by Glide, with Glide exceptions
     * swallowed. The AdChoices view is inserted first in its container.
     */
    private void bindFacebookNativeAd(View view, NativeHolder holder) {
        com.facebook.ads.NativeAd nativeAd = null;
        if (holder.ad instanceof com.facebook.ads.NativeAd) {
            nativeAd = (com.facebook.ads.NativeAd) holder.ad;
        }

        if (nativeAd != null && nativeAd.isAdLoaded()) {
            AspectRatioImageView coverImage = (AspectRatioImageView) view.findViewById(R.id.coverImage);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView title = (TextView) view.findViewById(R.id.title);
            AppCompatButton actionButton = (AppCompatButton) view.findViewById(R.id.action_btn);
            RelativeLayout adChoicesContainer = (RelativeLayout) view.findViewById(R.id.ad_choice_container);
            TextView details = (TextView) view.findViewById(R.id.detail);

            // Set the data from ad to the view.
            com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), icon);
            com.facebook.ads.NativeAd.Image bannerAdIcon;
            bannerAdIcon = nativeAd.getAdCoverImage();
            try {
                Glide.with(this).load(bannerAdIcon.getUrl()).centerCrop().into(coverImage);
            } catch (Exception e) {

            }

            AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
            adChoicesContainer.addView(adChoicesView, 0);

            title.setText(nativeAd.getAdTitle());
            details.setText(nativeAd.getAdSubtitle());
            actionButton.setText(nativeAd.getAdCallToAction());

            // The priority check is logged to analytics. An allowed priority registers the whole
            // card with four clickable views; otherwise only the action button is registered.
            boolean priorityAllow = AdUtils.isPriorityAllowed(holder.priority);
            Analytics.logPriorityAllowed(priorityAllow);
            if (priorityAllow && view != null) {
                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(title);
                clickableViews.add(icon);
                clickableViews.add(details);
                clickableViews.add(actionButton);
                nativeAd.registerViewForInteraction(view, clickableViews);
            } else {
                nativeAd.registerViewForInteraction(actionButton);
            }

            // Shown only after every field is bound and the clicks are registered.
            view.setVisibility(View.VISIBLE);
        }
    }
}
