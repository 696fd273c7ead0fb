/*
 * Runs a charging lock screen that shows a clock, the battery percent, a three-stage charge
 * indicator, a time estimate and one native ad. onResume starts a one-second Timer that posts
 * clockTicker to the main thread. Each tick redraws the clock, calls refreshChargeState to redraw
 * the battery views from BatteryMonitor, and may call loadNativeAd again when reloading is enabled
 * in the remote config. loadNativeAd and its loaded-callback share nativeHolder, adLoadTime and
 * adReloadPending, and each one builds a view for the ad's type string and puts it in adContainer.
 * EventBus is registered in onCreate and unregistered in onDestroy, and the view fields are set in
 * onCreateView before the first refresh.
 */
package com.smart.clean.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
import com.mopub.nativeads.NativeAd;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.smart.clean.event.HideSmartLockEvent;
import com.smart.clean.event.TickEvent;
import com.smart.clean.mod.BatteryMonitor;
import com.smart.clean.ui.dialog.DisableLockDialog;
import com.smart.clean.ui.view.adapter.CardHolderBindHelper;
import com.smart.clean.ui.view.card.AppnextAdHolder;
import com.smart.clean.ui.view.widgets.AspectRatioImageView;
import com.smart.clean.ui.view.widgets.BlinkImageView;
import com.smart.clean.ui.view.widgets.DotProgress;
import com.smart.utils.AdUtils;
import com.smart.utils.ads.NativeHolder;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.stats.Analytics;
import com.smart.utils.log.Logger;
import com.smart.utils.remoteconf.config.ChargeLockReloadConfigure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lock screen shown while charging: clock, charge stages, battery info and a native ad.
 */

public class ChargingLockFragment extends Fragment {

    private TextView timeText;
    private TextView dateText;
    private DotProgress firstDotProgress;
    private DotProgress secondDotProgress;
    private BlinkImageView speedIndicator;
    private BlinkImageView continuousIndicator;
    private BlinkImageView trickleIndicator;
    private TextView speedText;
    private TextView continuousText;
    private TextView trickleText;
    private TextView batteryTimeInfo;
    private TextView batteryLevelText;
    private View topBar;
    private FrameLayout adContainer;

    /**
     * Created again in each onResume and cancelled in onPause, because a cancelled java.util.Timer
     * cannot be scheduled again.
     */
    private Timer refreshTimer;
    private ShimmerTextView shimmerText;
    private Shimmer shimmer;
    /**
     * Time in milliseconds when the last ad load started or finished; 0 means not yet set, and the
     * first tick then sets it to the current time.
     */
    private long adLoadTime;
    /**
     * When true, loadNativeAd drops and reloads the ad even if the model already has one ready;
     * the flag is cleared once that reload starts.
     */
    private boolean adReloadPending = false;
    /**
     * Counts the reloads started by clockTicker and is compared against the configured maxCount
     * before each new reload.
     */
    private int reloadCount = 0;

    public static ChargingLockFragment newInstance() {
        return new ChargingLockFragment();
    }

    /**
     * Bound to the main looper so that work posted from the Timer's background thread runs where
     * views may be touched.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps the battery percent onto two three-dot bars: below 80 the first bar fills and the
     * second shows step -1; from 80 up the first bar stays full and the second fills. For example,
     * 50 gives first step 1 and second -1, and 90 gives first step 2 and second step 1.
     */
    private void updateDotProgress(int percent) {
        if (percent >= 80) {
            firstDotProgress.setStep(2);

            // The upper band is split into 80-86, 87-93 and 94 and above, which give steps 0, 1
            // and 2.
            if (80 <= percent && percent < 87) {
                secondDotProgress.setStep(0);
            } else if (87 <= percent && percent < 94) {
                secondDotProgress.setStep(1);
            } else {
                secondDotProgress.setStep(2);
            }
        } else {
            // The lower band is split into 0-26, 27-53 and 54-79, which give steps 0, 1 and 2.
            if (0 <= percent && percent < 27) {
                firstDotProgress.setStep(0);
            } else if (27 <= percent && percent < 54) {
                firstDotProgress.setStep(1);
            } else {
                firstDotProgress.setStep(2);
            }

            secondDotProgress.setStep(-1);
        }
    }


    /**
     * Fills the medium template from a Facebook native ad. It returns without binding when
     * holder.ad is not a Facebook NativeAd or isAdLoaded() is false. The view is made visible only
     * after a full bind.
     */
    private void bindFacebookAd(View nativeView, NativeHolder holder) {
        com.facebook.ads.NativeAd nativeAd = null;
        if (holder.ad instanceof com.facebook.ads.NativeAd) {
            nativeAd = (com.facebook.ads.NativeAd) holder.ad;
        }
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }
        AspectRatioImageView adImage = nativeView.findViewById(R.id.coverImage);
        ImageView mIconView = nativeView.findViewById(org.litepal.R.id.icon);
        TextView mTitleView = nativeView.findViewById(org.litepal.R.id.title);
        AppCompatButton mActionButton = nativeView.findViewById(R.id.action_btn);
        RelativeLayout adChoicesView = nativeView.findViewById(R.id.ad_choice_container);
        TextView mTextView = nativeView.findViewById(R.id.detail);
        //bind data
        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), mIconView);
        com.facebook.ads.NativeAd.Image adCover = nativeAd.getAdCoverImage();

        // Any exception while loading the cover image is swallowed, so the rest of the ad is still
        // bound without a cover.
        try {
            Glide.with(getContext()).load(adCover.getUrl()).centerCrop().into(adImage);
        } catch (Exception e) {

        }

        com.facebook.ads.AdChoicesView mMediaView = new com.facebook.ads.AdChoicesView(getContext(), nativeAd, true);
        // Inserted at index 0 so that the choices view sits below any other child of the
        // container.
        adChoicesView.addView(mMediaView, 0);

        mTitleView.setText(nativeAd.getAdTitle());
        mTextView.setText(nativeAd.getAdSubtitle());
        mActionButton.setText(nativeAd.getAdCallToAction());

        //bind click event
        boolean clickable = AdUtils.isFullClickable(holder.priority);
        Analytics.logAdClickable(clickable);
        // When the priority is not fully clickable, only the action button is registered.
        // Otherwise the title, icon, text and button are registered inside the whole ad view.
        if (!clickable || nativeView == null) {
            //register call action view
            nativeAd.registerViewForInteraction(mActionButton);
        } else {
            //register all clickable views
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(mTitleView);
            clickableViews.add(mIconView);
            clickableViews.add(mTextView);
            clickableViews.add(mActionButton);
            nativeAd.registerViewForInteraction(nativeView, clickableViews);
        }
        nativeView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the text into batteryTimeInfo with the charge-complete style over its whole length,
     * replacing any time label shown there before.
     */
    private void setStatusLabel(String text) {
        TextAppearanceSpan charingCompleteStyle = new TextAppearanceSpan(getContext(), R.style.ChargeCompleteStyle);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        int start;
        int end;
        start = spannable.length();
        spannable.append(text);
        end = spannable.length();
        spannable.setSpan(charingCompleteStyle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        batteryTimeInfo.setText(spannable);
    }

    /**
     * Builds "label hour h minute m" in batteryTimeInfo, with a separate style for the label, the
     * numbers and the units. The hour part is left out when hour is 0, but the minutes are always
     * shown, so hour 0 and minute 0 still show the label followed by 0 and the minute unit.
     */
    private void setChargeTimeLabel(String timeLabel, int hour, int minute) {
        TextAppearanceSpan timeLabelStyle = new TextAppearanceSpan(getContext(), R.style.ChargeStageLabelStyle);
        TextAppearanceSpan hourStyle = new TextAppearanceSpan(getContext(), R.style.ChargeTimeStyle);
        TextAppearanceSpan minuteStyle = new TextAppearanceSpan(getContext(), R.style.ChargeTimeStyle);
        TextAppearanceSpan hourUnitStyle = new TextAppearanceSpan(getContext(), R.style.ChargeUnitStyle);
        TextAppearanceSpan minuteUnitStyle = new TextAppearanceSpan(getContext(), R.style.ChargeUnitStyle);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        int start;
        int end;
        start = spannable.length();
        spannable.append(timeLabel);
        end = spannable.length();
        spannable.setSpan(timeLabelStyle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (hour > 0) {
            start = spannable.length();
            spannable.append(String.valueOf(hour));
            end = spannable.length();
            spannable.setSpan(hourStyle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = spannable.length();
            spannable.append(getResources().getString(R.string.notification_span_h));
            end = spannable.length();
            spannable.setSpan(hourUnitStyle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        start = spannable.length();
        spannable.append(String.valueOf(minute));
        end = spannable.length();
        spannable.setSpan(minuteStyle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        start = spannable.length();
        spannable.append(getResources().getString(R.string.notification_span_m));
        end = spannable.length();
        spannable.setSpan(minuteUnitStyle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        batteryTimeInfo.setText(spannable);
    }

    /**
     * The ad now on screen. It is destroyed when a new holder replaces it and again in onDestroy.
     */
    private NativeHolder nativeHolder = null;

    /**
     * Runs on the main thread once a second while the fragment is resumed. Each run may start an
     * ad reload, then updates the clock, the date and the battery views.
     */
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {

            // reload the ad once the configured interval has passed, at most maxCount times
            if (ChargeLockReloadConfigure.getCurrentConfigure().enable) {
                if (reloadCount <= ChargeLockReloadConfigure.getCurrentConfigure().maxCount) {
                    if (adLoadTime == 0) {
                        adLoadTime = System.currentTimeMillis();
                    }
                    // interval is compared with a difference of currentTimeMillis values, so it is
                    // read as milliseconds. adLoadTime is reset whenever a load starts or
                    // finishes, so the interval is counted from the last ad activity.
                    if (System.currentTimeMillis() - adLoadTime >= ChargeLockReloadConfigure.getCurrentConfigure().interval) {
                        reloadCount++;
                        adReloadPending = true;
                        loadNativeAd();
                    }
                }
            }
            Date date = new Date();
            // "H:mm" gives 24-hour time without a leading zero on the hour, for example 9:05 or
            // 21:30. The date below is the short day name, a newline, then month/day, all in the
            // default locale.
            String timeLabelFormat = "H:mm";
            String dateLabelFormat = "EEE";
            String monthDayFormat = "MM/dd";
            SimpleDateFormat timeLabelFormatter = new SimpleDateFormat(timeLabelFormat);
            SimpleDateFormat dateLabelFormatter = new SimpleDateFormat(dateLabelFormat);
            SimpleDateFormat monthDayFormatter = new SimpleDateFormat(monthDayFormat);
            String currentTime = timeLabelFormatter.format(date);
            timeText.setText(currentTime);
            String currentDate = dateLabelFormatter.format(date) + "\n" + monthDayFormatter.format(date);
            dateText.setText(currentDate);
            refreshChargeState();
        }
    };

    /**
     * Makes sure an ad is loaded and shows it. If the model has no ready ad, or a reload is
     * pending, the current holder is destroyed, the container is cleared and a fresh load starts.
     * Then, if no holder is held, it asks the model for one and passes a listener for ads that
     * arrive later. Any holder already present at the end is rendered at once.
     */
    private void loadNativeAd() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            NativeModel nativeModel = NativeModel.getInstance(getActivity(), NativeModel.lockScreenNative);
            if (nativeModel != null) {
                // A pending reload forces this branch even when an ad is ready, which is how
                // clockTicker replaces an ad that has been shown for the configured interval.
                if (!nativeModel.isNativeReady() || adReloadPending) {
                    adReloadPending = false;
                    if (nativeHolder != null) {
                        nativeHolder.destroy();
                        adContainer.removeAllViews();
                    }
                    nativeHolder = null;
                    // Resetting the load time here restarts the reload interval from the moment
                    // this load began.
                    adLoadTime = System.currentTimeMillis();
                    nativeModel.loadNative(getContext().getApplicationContext(), true);
                }
            }
            if (nativeHolder == null) {
                nativeHolder = nativeModel.getNative(new NativeModel.OnAdLoadedListener() {
                            @Override
                            public void onAdLoaded(NativeHolder newNativeHolderll) {
                                // The load time is set again on arrival, so the reload interval
                                // runs from when the ad was actually shown.
                                adLoadTime = System.currentTimeMillis();
                                Logger.debug("CLFragment", "onAdLoaded");
                                Context remoteContext = getContext();
                                if (remoteContext != null) {
                                    NativeHolder previousHolder = ChargingLockFragment.this.nativeHolder;
                                    // Destroys the old holder only when it is a different object,
                                    // so an ad delivered twice is not destroyed while it is still
                                    // in use.
                                    if (previousHolder != null && previousHolder != newNativeHolderll) {
                                        previousHolder.destroy();
                                    }
                                    ChargingLockFragment.this.nativeHolder = newNativeHolderll;
                                    View remoteAdView;
                                    if (nativeHolder != null && !getActivity().isFinishing()) {
                                        LayoutInflater inflater = LayoutInflater.from(remoteContext);
                                        // The medium template is inflated first as the default
                                        // view. Only "fb" binds into it, while admob, adx,
                                        // admob_banner, mopub and appnext replace it with their
                                        // own view. Any other type string leaves the unbound
                                        // template in place.
                                        remoteAdView = inflater.inflate(R.layout.c_native_ad_medium_lock_screen, adContainer, false);
                                        if (nativeHolder.type.equals("fb")) {
                                            bindFacebookAd(remoteAdView, nativeHolder);
                                        } else if (nativeHolder.type.equals("admob")) {
                                            View na = (View) nativeHolder.ad;
                                            remoteAdView = na;
                                        } else if (nativeHolder.type.equals("adx")) {
                                            View na = (View) nativeHolder.ad;
                                            remoteAdView = na;
                                        } else if (nativeHolder.type.equals("admob_banner")) {
                                            View na = (View) nativeHolder.ad;
                                            remoteAdView = na;
                                        } else if (nativeHolder.type.equals("mopub")) {
                                            NativeAd na = (NativeAd) nativeHolder.ad;
                                            // For mopub, the ad builds its own view, which is then
                                            // prepared for click and impression tracking and
                                            // filled by renderAdView, in that order.
                                            remoteAdView = na.createAdView(remoteContext, adContainer);
                                            na.prepare(remoteAdView);
                                            na.renderAdView(remoteAdView);
                                        } else if (nativeHolder.type.equals("appnext")) {
                                            // Appnext uses a smaller layout inflated without a
                                            // parent. The bind helper returns the view that is
                                            // added, which may differ from the one inflated.
                                            View nav = inflater.inflate(R.layout.appnext_ad_small, null);
                                            AppnextAdHolder appnextAdHolder = new AppnextAdHolder(nav);
                                            nav = CardHolderBindHelper.bindAppnextNativeCard(nativeHolder, appnextAdHolder);
                                            remoteAdView = nav;
                                        }
                                        // Clearing first keeps at most one ad view in the
                                        // container, even when this callback runs after the
                                        // synchronous render below.
                                        adContainer.removeAllViews();
                                        adContainer.addView(remoteAdView);
                                    }
                                }
                            }
                        });
            }
        }
        Logger.debug("CLFragment", "------------mNativeHolderFirst:" + nativeHolder);
        View localAdView;
        // Renders a holder that was already held or returned by getNative right away. It uses the
        // same type dispatch as the loaded-callback, so a change to one branch usually has to be
        // made in both.
        if (nativeHolder != null && getActivity() != null && !getActivity().isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            localAdView = inflater.inflate(R.layout.c_native_ad_medium_lock_screen, adContainer, false);
            if (nativeHolder.type.equals("fb")) {
                bindFacebookAd(localAdView, nativeHolder);
            } else if (nativeHolder.type.equals("admob")) {
                View na = (View) nativeHolder.ad;
                localAdView = na;
            } else if (nativeHolder.type.equals("admob_banner")) {
                View na = (View) nativeHolder.ad;
                localAdView = na;
            } else if(nativeHolder.type.equals("adx")) {
                View na = (View) nativeHolder.ad;
                localAdView = na;
            } else if (nativeHolder.type.equals("mopub")) {
                NativeAd na = (NativeAd) nativeHolder.ad;
                localAdView = na.createAdView(getContext(), adContainer);
                na.prepare(localAdView);
                na.renderAdView(localAdView);
            } else if (nativeHolder.type.equals("appnext")) {
                View nav = inflater.inflate(R.layout.appnext_ad_small, null);
                AppnextAdHolder appnextAdHolder = new AppnextAdHolder(nav);
                nav = CardHolderBindHelper.bindAppnextNativeCard(nativeHolder, appnextAdHolder);
                localAdView = nav;
            }
            adContainer.removeAllViews();
            adContainer.addView(localAdView);
        }
    }

    /**
     * Writes the percent as a styled number followed by a separately styled "%" sign, for example
     * "85%", into batteryLevelText.
     */
    private void setBatteryPercent(int percent) {
        TextAppearanceSpan percentNumStyle = new TextAppearanceSpan(getContext(), R.style.ChargeBatteryPercentNum);
        TextAppearanceSpan percentSymbolStyle = new TextAppearanceSpan(getContext(), R.style.ChargeBatteryPercent);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        int start;
        int end;
        start = spannable.length();
        spannable.append(String.valueOf(percent));
        end = spannable.length();
        spannable.setSpan(percentNumStyle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        start = spannable.length();
        spannable.append("%");
        end = spannable.length();
        spannable.setSpan(percentSymbolStyle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        batteryLevelText.setText(spannable);
    }

    /**
     * Redraws every battery view from BatteryMonitor. It does nothing while the fragment has no
     * context. While charging, the stage is chosen by percent: below 80 is the speed stage, 80 to
     * 99 is the continuous stage, and 100 or more is the trickle stage. When not charging, all
     * stages are turned off and a drain estimate is shown.
     */
    private void refreshChargeState() {
        Context c = getContext();
        BatteryMonitor batteryMonitor;
        if (c != null) {
            batteryMonitor = BatteryMonitor.getInstance();
            int percent = batteryMonitor.getChargePercent();
            setBatteryPercent(percent);
            if (batteryMonitor.isCharging()) {
                if (percent < 80) {
                    speedIndicator.startBlink();
                    continuousIndicator.showInactive();
                    continuousIndicator.stopBlink();
                    trickleIndicator.showInactive();
                    trickleIndicator.stopBlink();
                    speedText.setEnabled(true);
                    continuousText.setEnabled(false);
                    trickleText.setEnabled(false);
                    // The standby estimate is treated as seconds here: 5400 gives 90 minutes, then
                    // 1 hour and 30 minutes.
                    int time = batteryMonitor.getStandbyEstimate();
                    int minute = time / 60;
                    int hour = minute / 60;
                    minute %= 60;
                    setChargeTimeLabel(getString(R.string.charging_label_charging), hour, minute);
                } else if (80 <= percent && percent < 100) {
                    speedIndicator.stopBlink();
                    speedIndicator.showComplete();
                    continuousIndicator.startBlink();
                    trickleIndicator.stopBlink();
                    trickleIndicator.showInactive();
                    speedText.setEnabled(false);
                    continuousText.setEnabled(true);
                    trickleText.setEnabled(false);
                    int time = batteryMonitor.getStandbyEstimate();
                    int minute = time / 60;
                    int hour = minute / 60;
                    minute %= 60;
                    setChargeTimeLabel(getString(R.string.charging_label_charging), hour, minute);
                } else {
                    // Trickle countdown in seconds. A value of 0 marks charging as complete and
                    // shows the status label instead of a time.
                    int time = batteryMonitor.getTickleCountdown();
                    speedIndicator.stopBlink();
                    speedIndicator.showComplete();
                    continuousIndicator.stopBlink();
                    continuousIndicator.showComplete();
                    speedText.setEnabled(false);
                    continuousText.setEnabled(false);
                    if (time == 0) {
                        trickleIndicator.stopBlink();
                        trickleIndicator.showComplete();
                        trickleText.setEnabled(false);
                        setStatusLabel(getString(R.string.charging_complete));
                    } else {
                        trickleIndicator.startBlink();
                        trickleText.setEnabled(true);
                        // Adding 30 before dividing rounds to the nearest minute: 89 seconds gives
                        // 1 minute and 90 seconds gives 2.
                        setChargeTimeLabel(getString(R.string.charging_label_trickle), 0, (time + 30) / 60);
                    }
                }
                updateDotProgress(percent);
            } else {
                speedIndicator.stopBlink();
                speedIndicator.showInactive();
                continuousIndicator.stopBlink();
                continuousIndicator.showInactive();
                trickleIndicator.stopBlink();
                trickleIndicator.showInactive();
                firstDotProgress.setStep(-1);
                secondDotProgress.setStep(-1);
                speedText.setEnabled(false);
                continuousText.setEnabled(false);
                trickleText.setEnabled(false);
                // The drain estimate is already in minutes, so 135 is shown as 2 hours and 15
                // minutes.
                int timeInMinutes = batteryMonitor.getDrainEstimate();
                Logger.debug("CLFragment", "timeInMinutes:" + timeInMinutes);
                int hours = timeInMinutes / 60;
                int minutes = timeInMinutes % 60;
                Logger.debug("CLFragment", "hours:" + hours + ", minutes:" + minutes);
                setChargeTimeLabel(getString(R.string.charging_label_standby), hours, minutes);
            }
        }
    }

    private void showDisableDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The child fragment manager ties the dialog to this fragment's lifecycle. The tag
            // names the dialog in that manager.
            FragmentManager manager = getChildFragmentManager();
            DisableLockDialog turnOffDialog = DisableLockDialog.newInstance();
            turnOffDialog.show(manager, "disable_dialog");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole life, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.f_charging_lock, container, false);

        timeText = (TextView) mRootView.findViewById(com.appnext.R.id.time);
        dateText = (TextView) mRootView.findViewById(R.id.date);
        topBar = mRootView.findViewById(R.id.top_bar);
        adContainer = (FrameLayout) mRootView.findViewById(R.id.native_ad_container);

        firstDotProgress = (DotProgress) mRootView.findViewById(R.id.dot_progress_1);
        secondDotProgress = (DotProgress) mRootView.findViewById(R.id.dot_progress_2);
        speedIndicator = (BlinkImageView) mRootView.findViewById(R.id.speed_indicator);
        continuousIndicator = (BlinkImageView) mRootView.findViewById(R.id.continuous_indicator);
        trickleIndicator = (BlinkImageView) mRootView.findViewById(R.id.trickle_indicator);

        speedText = (TextView) mRootView.findViewById(R.id.text_speed);
        continuousText = (TextView) mRootView.findViewById(R.id.text_continuous);
        trickleText = (TextView) mRootView.findViewById(R.id.text_trickle);

        batteryTimeInfo = (TextView) mRootView.findViewById(R.id.battery_time_info);
        batteryLevelText = (TextView) mRootView.findViewById(R.id.battery_level);

        shimmerText = (ShimmerTextView) mRootView.findViewById(R.id.shimmer_text);
        // The shimmer sweeps left to right every 1600 ms with no delay and is cancelled in
        // onDestroy.
        shimmer = new Shimmer();
        shimmer.setDuration(1600).setStartDelay(0)
                .setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
        shimmer.start(shimmerText);

        // Called before refreshChargeState, after adContainer has been found, because loadNativeAd
        // may add a view to it straight away.
        loadNativeAd();

        mRootView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(getContext(), view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the turn-off item opens the disable dialog. Returning false reports
                        // the click as not consumed.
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

        // Draws the battery state at once so the screen is filled before the first timer tick.
        refreshChargeState();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The holder is destroyed here rather than in onDestroyView, so the ad lasts as long as
        // the fragment object does.
        shimmer.cancel();
        if (nativeHolder != null) {
            nativeHolder.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks cover the case where the view fields were never set. Blinking is stopped
        // so the indicators leave no animation running after their views are gone.
        if (speedIndicator != null) {
            speedIndicator.stopBlink();
        }
        if (continuousIndicator != null) {
            continuousIndicator.stopBlink();
        }
        if (trickleIndicator != null) {
            trickleIndicator.stopBlink();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSmartLockEvent ev) {
        Logger.debug("CLFragment", "onEvent HideSmartLock");
        Activity a = getActivity();
        if (a != null && !a.isFinishing()) {
            a.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TickEvent ev) {
        Logger.debug("CLFragment", "onEvent UpdateTrickleTimeEvent");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticks and removes any clockTicker run already posted, so no view updates
        // happen while paused.
        refreshTimer.cancel();
        if (uiHandler != null) {
            uiHandler.removeCallbacks(clockTicker);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTimer = new Timer();
        // TimerTask runs on the Timer's own thread, so it only posts clockTicker to the main
        // handler. It starts with no delay and then repeats every 1000 ms.
        this.refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (uiHandler != null) {
                    uiHandler.post(clockTicker);
                }
            }
        }, 0, 1000);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Analytics logs a lock screen show only when the fragment becomes visible, not when it is
        // hidden.
        if (isVisibleToUser) {
            Logger.debug("CLFragment", "show Lock Screen");
            Analytics.logLockScreenShow(getContext());
        }
    }
}
