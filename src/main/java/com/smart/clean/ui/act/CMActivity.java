/*
 * Shows a charge-monitor screen with a charge summary, a short spinning icon, a native or banner
 * ad, and buttons that close the screen. onCreate finds the views, asks NativeModel to load an ad
 * for the chargeMonitorNative slot, then calls loadAd, which places whatever ad is ready now and
 * again whenever the load listener fires. The ad type string in NativeHolder picks the binding:
 * bindFbNativeCard fills an existing card, bindWemobNativeCard fills a freshly inflated layout,
 * and the other types add the ad view directly. refreshChargeSummary reads stored charge times and
 * percents from AppSettings and live values from BatteryMonitor. onDestroy releases the slot and
 * destroys the last held ad.
 */
package com.smart.clean.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
import com.smart.clean.mod.BatteryMonitor;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.ChargeStateUtils;
import com.smart.clean.ui.util.LocalUtil;
import com.smart.clean.ui.view.card.AppnextAdHolder;
import com.smart.clean.ui.view.adapter.CardHolderBindHelper;
import com.smart.clean.ui.view.widgets.AspectRatioImageView;
import com.smart.utils.AdUtils;
import com.smart.utils.ads.NativeHolder;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.wemob.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class CMActivity extends BActivity {

    private static final String TAG = "CMActivity";

    /**
     * Rotated four full turns when the screen opens; null-checked because startRotateAnimation
     * runs before any other view lookup.
     */
    private ImageView monitorIcon;
    private TextView chargeStatus;
    /**
     * Secondary status label; it can differ from chargeStatus when the device is unplugged below
     * 100%.
     */
    private TextView chargeStatusSum;
    private TextView chargeSumData;
    private TextView chargeTime;
    private TextView chargeTotal;
    /**
     * Parent for the ad; for the "fb" type its first child is the card that gets filled, for other
     * types the ad view is added to it.
     */
    private RelativeLayout adContainer;

    /**
     * Ad currently on screen, set first by the synchronous getNative result and replaced by the
     * load listener, so onDestroy destroys the most recent one.
     */
    private NativeHolder adHolder;

    /**
     * Cleared in onAnimationEnd, so a non-null value means the rotation is still running.
     */
    private ObjectAnimator iconAnimator;
    /**
     * Created in onCreate before loadAd, which inflates the "appnext" and "wemob" layouts with it.
     */
    private LayoutInflater inflater;

    /**
     * Runnable form of refreshChargeSummary, so the summary can be rebuilt from a posted task.
     */
    private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            refreshChargeSummary();
        }
    };

    /**
     * Binds a Facebook NativeAd into an existing card view. If the holder's ad is
     * another type, or isAdLoaded() is false, it returns before touching the card, so the card
     * keeps its previous content and visibility.
     */
    private void bindFbNativeCard(View cardView, NativeHolder holder) {

        // Stays null when the holder carries a different ad class, which sends the method to the
        // early return below.
        com.facebook.ads.NativeAd ad = null;
        if (holder.ad instanceof com.facebook.ads.NativeAd) {
            ad = (com.facebook.ads.NativeAd) holder.ad;
        }
        if (ad == null || !ad.isAdLoaded()) {
            return;
        }

        AspectRatioImageView coverImage = (AspectRatioImageView) cardView.findViewById(R.id.coverImage);
        ImageView icon = (ImageView) cardView.findViewById(R.id.icon);
        TextView title = (TextView) cardView.findViewById(R.id.title);
        AppCompatButton actionButton = (AppCompatButton) cardView.findViewById(R.id.action_btn);
        RelativeLayout adChoice = (RelativeLayout) cardView.findViewById(R.id.ad_choice_container);
        TextView desc = (TextView) cardView.findViewById(R.id.detail);

        // Download and display the ad icon.
        com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getAdIcon(), icon);
        // Any exception while loading the cover is swallowed so the texts, click registration and
        // visibility are still applied.
        com.facebook.ads.NativeAd.Image adCoverImage = ad.getAdCoverImage();
        try {
            Glide.with(this).load(adCoverImage.getUrl()).centerCrop().into(coverImage);
        } catch (Exception ignore) {
        }

        // Add adChoices icon
        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(this, ad, true);
        // Inserted at index 0 so the choices icon sits first inside its container.
        adChoice.addView(adChoicesView, 0);

        // Set the Text.
        title.setText(ad.getAdTitle());
        desc.setText(ad.getAdSubtitle());
        actionButton.setText(ad.getAdCallToAction());

        // The holder's priority decides whether the whole card or only the button starts the ad's
        // click action; the choice is also logged to Analytics.
        boolean hasShowStar = AdUtils.isWholeViewClickable(holder.priority);
        Analytics.logWholeViewClickable(hasShowStar);
        if (hasShowStar && cardView != null) {
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(title);
            clickableViews.add(icon);
            clickableViews.add(desc);
            clickableViews.add(actionButton);
            ad.registerViewForInteraction(cardView, clickableViews);
        } else {
            ad.registerViewForInteraction(actionButton);
        }
        // Made visible only after binding completes, so a card whose ad failed the checks above
        // keeps its earlier state.
        cardView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills a freshly inflated layout from a "wemob" NativeAd and returns the same view, whether
     * or not an ad was bound. With no NativeAd in the holder the view is returned untouched,
     * keeping the layout's own visibility, and no impression is logged.
     */
    private View bindWemobNativeCard(NativeHolder holder, View convertView) {
        Logger.log(TAG, "bindWemobNativeCard()...");

        AspectRatioImageView coverImage = (AspectRatioImageView) convertView.findViewById(R.id.coverImage);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        AppCompatButton button = (AppCompatButton) convertView.findViewById(R.id.action_btn);
        TextView body = (TextView) convertView.findViewById(R.id.detail);

        NativeAd nativeAd = null;
        if (holder != null && holder.ad instanceof NativeAd) {
            nativeAd = (NativeAd) holder.ad;
        }
        if (nativeAd != null) {
            Logger.log(TAG, "bindAd... show native");
            convertView.setVisibility(View.VISIBLE);

            title.setText(nativeAd.getAdTitle());
            body.setText(nativeAd.getAdBody());
            // Button text comes from a fixed string resource rather than from the ad.
            button.setText(R.string.call_to_action_install);

            coverImage.setVisibility(View.VISIBLE);
            try {
                // Both image loads share one try block, so an exception on the cover URL also
                // skips the icon load.
                Glide.with(this).load(Uri.parse(nativeAd.getCoverUrl())).into(coverImage);
                Glide.with(this).load(Uri.parse(nativeAd.getIconUrl())).into(icon);
            } catch (Exception ignore) {}

            // Same priority rule as the card above, but the cover image is also in the clickable
            // list here.
            if (AdUtils.isWholeViewClickable(holder.priority) && convertView != null) {
                List<View> clickableViews2 = new ArrayList<>();
                clickableViews2.add(title);
                clickableViews2.add(coverImage);
                clickableViews2.add(icon);
                clickableViews2.add(body);
                clickableViews2.add(button);
                nativeAd.registerViewForInteraction(convertView, clickableViews2);
            } else {
                nativeAd.registerViewForInteraction(button);
            }

            // Logged only on the branch that actually bound an ad.
            Analytics.logAdImpression(this, "native1");
        }
        return convertView;
    }

    /**
     * Rebuilds the four summary labels; it uses TextViews found in onCreate, so it must run after
     * those lookups. While charging, the live percent and the current time replace the stored end
     * values. The duration starts from the charging start time below 100% and from the stored
     * "charge ok" time at 100%. Example: start 20, stored end 85, unplugged: status reads
     * device_status_good, the sum label reads charging, and chargeTotal shows "65%". If
     * BatteryMonitor has no instance, no label changes.
     */
    private void refreshChargeSummary() {

        BatteryMonitor mBatteryMointor = BatteryMonitor.getInstance();

        if (mBatteryMointor != null) {
            AppSettings mSettings = new AppSettings(this);

            int start = mSettings.getBatteryStartPercent();
            int end = mSettings.getBatteryEndPercent();
            long chargingStart = mSettings.getChargingStartTime();
            long chargingEnd = mSettings.getChargingEndTime();
            long chargingOk = mSettings.getChargingOkTime();
            // The start time and separator are written now; the end time is appended after the
            // branches because chargingEnd may be replaced by the current time.
            StringBuffer timeSb = new StringBuffer(ChargeStateUtils.formatTime(chargingStart)).append("-");

            long resultChargingOk;

            if (mBatteryMointor.isCharging()) {
                end = mBatteryMointor.getChargePercent();
                chargingEnd = System.currentTimeMillis();
                if (end < 100) {
                    chargeStatus.setText(getString(R.string.charging));
                    chargeStatusSum.setText(getString(R.string.charging));
                    resultChargingOk = chargingStart;
                } else {
                    chargeStatus.setText(getString(R.string.over_charge));
                    chargeStatusSum.setText(getString(R.string.over_charge));
                    resultChargingOk = chargingOk;
                }
            } else if (end < 100) {
                chargeStatus.setText(getString(R.string.device_status_good));
                chargeStatusSum.setText(getString(R.string.charging));
                resultChargingOk = chargingStart;
            } else {
                resultChargingOk = chargingOk;
                chargeStatus.setText(getString(R.string.over_charge));
                chargeStatusSum.setText(getString(R.string.over_charge));
            }

            Logger.log(TAG, "-----endPercent" + end + "  startPercent:" + start + "  ");
            chargeSumData.setText(ChargeStateUtils.formatDuration(resultChargingOk, chargingEnd));
            timeSb.append(ChargeStateUtils.formatTime(chargingEnd));
            chargeTime.setText(timeSb.toString());
            // The percent gained is end minus start, e.g. 30 to 100 gives "70%"; a start above end
            // yields a negative value.
            timeSb = new StringBuffer(String.valueOf(end - start)).append("%");
            chargeTotal.setText(timeSb.toString());
        }
    }

    /**
     * Spins the monitor icon at a constant rate: 500 ms per turn with 3 repeats gives 4 turns over
     * about 2 seconds. Does nothing if the icon view was not found.
     */
    private void startRotateAnimation() {

        if (monitorIcon != null) {
            iconAnimator = ObjectAnimator.ofFloat(monitorIcon, "rotation",
                    new float[]{0.0f, 360.0f});
            iconAnimator.setDuration(500);
            iconAnimator.setRepeatCount(3);
            iconAnimator.setInterpolator(new LinearInterpolator());
            iconAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    iconAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            iconAnimator.start();
        }
    }

    /**
     * Shows an ad from the chargeMonitorNative slot, both for a holder available right now and
     * later through the listener; the two paths place ads the same way except for the "fb" case.
     * Both skip work when the activity is finishing, so views are not added to a closing screen.
     */
    private void loadAd() {


        // getNative returns the ad that is ready at this moment, possibly null; onAdLoaded may
        // deliver one later.
        adHolder = NativeModel.getInstance(this, NativeModel.chargeMonitorNative).getNative(new NativeModel.OnAdLoadedListener() {

            @Override
            public void onAdLoaded(NativeHolder holder) {
                adHolder = holder;

                if (adHolder != null && !isFinishing()) {
                    View adView = null;
                    // The "fb" type binds into the container's first child instead of inflating a
                    // layout; with no child nothing is shown.
                    if (adHolder.type.equals("fb")) {
                        if (adContainer.getChildCount() > 0) {
                            adView = adContainer.getChildAt(0);
                        }

                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                            bindFbNativeCard(adView, adHolder);
                            // Removing all children and re-adding the bound card leaves it as the
                            // container's only child.
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                        }
                    } else if (adHolder.type.equals("admob") || adHolder.type.equals("adx")) {
                        // For these types the ad object is itself a View, added full width and
                        // centered.
                        adView = (View) adHolder.ad;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(adView, params);
                    } else if (adHolder.type.equals("admob_banner")) {
                        adView = (View) adHolder.ad;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(adView, params);
                    } else if (adHolder.type.equals("appnext")) {
                        View rootView = inflater.inflate(R.layout.appnext_ad_small, null);
                        // The helper binds the ad into an AppnextAdHolder wrapped around the
                        // inflated layout and returns the view to add.
                        adView = CardHolderBindHelper.bindAppnextNativeCard(adHolder, new AppnextAdHolder(rootView));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(adView, params);
                    } else if (adHolder.type.equals("wemob")) {
                        View rootView = inflater.inflate(R.layout.v_chargemonitor_native_ad_medium, null);
                        adView = bindWemobNativeCard(adHolder, rootView);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(adView, params);
                    }
                    Logger.log(TAG, "fb ad loaded!");
                    // Shown even when the type matched no branch, in which case the container
                    // stays as it was.
                    adContainer.setVisibility(View.VISIBLE);
                }

            }

        });

        // Handles an ad that was ready before the listener could fire; here the "fb" card is bound
        // in place without re-adding it.
        if (adHolder != null && !isFinishing()) {
            View adView = null;
            if (adHolder.type.equals("fb")) {
                if (adContainer.getChildCount() > 0) {
                    adView = adContainer.getChildAt(0);
                }

                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                    bindFbNativeCard(adView, adHolder);
                }
            } else if (adHolder.type.equals("admob") || adHolder.type.equals("adx")) {
                adView = (View) adHolder.ad;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(adView, params);
            } else if (adHolder.type.equals("admob_banner")) {
                adView = (View) adHolder.ad;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(adView, params);
            } else if (adHolder.type.equals("appnext")) {
                View rootView = inflater.inflate(R.layout.appnext_ad_small, null);
                adView = CardHolderBindHelper.bindAppnextNativeCard(adHolder, new AppnextAdHolder(rootView));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(adView, params);
            } else if (adHolder.type.equals("wemob")) {
                View rootView = inflater.inflate(R.layout.v_chargemonitor_native_ad_medium, null);
                adView = bindWemobNativeCard(adHolder, rootView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(adView, params);
            }

            adContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() to change the window animation used when this screen
        // closes.
        overridePendingTransition(-1, -1);

        Logger.log(TAG, "finish() ........................");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_charge_monitor);

        // Must be set before loadAd, which may inflate ad layouts synchronously.
        inflater = LayoutInflater.from(this);

        // Must be found before loadAd, which adds ad views to it.
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);

        monitorIcon = (ImageView) findViewById(R.id.monitor_icon);

        startRotateAnimation();

        Analytics.logChargeMonitorShow(getApplicationContext());

        boolean allowed = LocalUtil.isAllowedRegion(this);

        // Starts the ad request for this slot; the region check is passed along to the loader, and
        // the medium rectangle size is the requested banner size.
        NativeModel.getInstance(this, NativeModel.chargeMonitorNative).loadNative(this, allowed, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);

        loadAd();

        findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the settings entry of HMActivity; SINGLE_TOP reuses an instance already on
                // top instead of stacking a new one.
                Intent intent = new Intent(CMActivity.this, HMActivity.class);
                intent.putExtra("intent_goto", "Setting");
                intent.putExtra("entry_point", "ChargeMonitor");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                // The guard keeps finish() from running twice when the activity is already
                // closing.
                if (!isFinishing()) {
                    CMActivity.this.finish();
                }
            }
        });

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isFinishing()) {
                    CMActivity.this.finish();
                }
            }
        });

        chargeStatus = (TextView) findViewById(R.id.charge_status);

        chargeStatusSum = (TextView) findViewById(R.id.charge_status_sum);
        chargeSumData = (TextView) findViewById(R.id.charge_sum_data);
        chargeTime = (TextView) findViewById(R.id.charge_time);
        chargeTotal = (TextView) findViewById(R.id.charge_total);
        // Runs last because it writes to the labels looked up just above.
        refreshChargeSummary();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the model for this slot first, then destroys the ad held here.
        NativeModel.release(this, NativeModel.chargeMonitorNative);
        if (adHolder != null) {
            adHolder.destroy();
        }
    }
}
