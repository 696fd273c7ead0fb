/*
 * Shows a full-screen ad from the "splash_native" slot with a skip countdown, then closes itself.
 * onCreate takes only the ad that is ready at creation; the listener is empty, so later loads are
 * not shown. A main-thread Handler runs countdownRunnable once per second; the skip label appears
 * from 3 and the screen finishes one tick after reaching 0, about 6 seconds after opening. Tapping
 * skip or destroying the screen removes the pending tick.
 */
package com.smart.clean.ui.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.view.adapter.CardHolderBindHelper;
import com.smart.clean.ui.view.card.ShimmerAdHolder;
import com.smart.clean.ui.view.card.WemobAdHolder;
import com.smart.utils.ads.NativeHolder;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;

public class CVAActivity extends BActivity {

    private static final String TAG = "CVAActivity";
    private ShimmerAdHolder nativeHolder;
    private NativeHolder splashAd;

    /**
     * Fills the shimmer holder from a Facebook NativeAd and returns early if the holder has
     * another ad class or the ad is not loaded. Only the action button is registered for clicks;
     * the priority is just logged.
     */
    private void bindFbAd(ShimmerAdHolder holder, NativeHolder nativeHolder2) {
        com.facebook.ads.NativeAd ad = null;
        if (nativeHolder2.ad instanceof com.facebook.ads.NativeAd) {
            ad = (com.facebook.ads.NativeAd) nativeHolder2.ad;
        }
        if (ad == null || !ad.isAdLoaded()) {
            return;
        }
        com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.icon);

        holder.mediaCover.setNativeAd(ad);
        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(holder.itemView.getContext(), ad, true);
        holder.adChoicesContainer.addView(adChoicesView, 0);
        holder.title.setText(ad.getAdTitle());
        holder.detail.setText(ad.getAdSubtitle());
        holder.social.setText(ad.getAdSocialContext());
        holder.actionButton.setText(ad.getAdCallToAction());
        Logger.log(TAG, "nativeHolder.ctr :" + nativeHolder2.priority);
        ad.registerViewForInteraction(holder.actionButton);
    }

    private TextView skipAdView;
    /**
     * Seconds left; counts down from 5 by one per tick.
     */
    private int skipTime = 5;
    /**
     * Tied to the main looper so the runnable can update skipAdView directly.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper());

    private void scheduleNextTick() {
        if (countdownHandler != null) {
            countdownHandler.postDelayed(countdownRunnable, 1000);
        }
    }

    private Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {

            // Ticks 5 to 4 (hidden), 3, 2, 1, 0 (shown), then the next tick finishes.
            if (skipTime == 0) {
                finish();
            } else {
                skipTime--;
                if (skipTime <= 3) {
                    skipAdView.setVisibility(View.VISIBLE);
                    skipAdView.setText(buildSkipText());
                }
                scheduleNextTick();
                Logger.log(TAG, "mSkipTime = " + skipTime);
            }
        }
    };

    /**
     * Styles only the countdown digit: the span starts at the first occurrence of skipTime in the
     * formatted text and covers one character. That works because the label only shows values 3
     * down to 0.
     */
    private SpannableStringBuilder buildSkipText() {
        SpannableStringBuilder skipMessageSb = new SpannableStringBuilder();
        TextAppearanceSpan tas = new TextAppearanceSpan(this, R.style.SkipAdStyle);

        skipMessageSb.append(getResources().getString(R.string.skip_ad_text, skipTime));
        String skipMessage = skipMessageSb.toString();
        int hIndex = skipMessage.indexOf(String.valueOf(skipTime));
        skipMessageSb.setSpan(tas, hIndex, hIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return skipMessageSb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_cover_full_ads);
        View view = this.findViewById(R.id.root_view);
        nativeHolder = new ShimmerAdHolder(view);
        splashAd = NativeModel.getInstance("splash_native").getNative(new NativeModel.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeHolder nativeHolder) {

            }
        });
        // A null holder or an unmatched type leaves the layout without ad content, while the
        // countdown still runs.
        if (splashAd != null) {
            if (splashAd.type.equals("fb")) {
                bindFbAd(nativeHolder, splashAd);
            } else if (splashAd.type.equals("wemob")) {
                CardHolderBindHelper.bindWemobNativeCard(splashAd, new WemobAdHolder(view));
            }
        }
        skipAdView = (TextView) findViewById(R.id.skip_ad);
        skipAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled before finishing so a pending tick cannot call finish again.
                countdownHandler.removeCallbacks(countdownRunnable);
                finish();
            }
        });
        scheduleNextTick();
    }

    @Override
    protected void onDestroy() {
        // Removed first so no tick runs on a destroyed activity.
        countdownHandler.removeCallbacks(countdownRunnable);
        NativeModel.releaseInstance("splash_native");
        super.onDestroy();
    }
}
