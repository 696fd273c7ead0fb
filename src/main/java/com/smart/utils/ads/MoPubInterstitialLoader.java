/*
 * Wraps one MoPub interstitial at a time. loadAd builds a fresh interstitial tied to the activity
 * set earlier and attaches a listener that logs analytics events and passes load, show and dismiss
 * on to the caller's InterstitialListener, then starts the request. show hands the current
 * interstitial to the SDK and drops the reference, so the next loadAd creates a new one.
 * setActivity must be called before loadAd, because loadAd returns without a request while
 * activity is null.
 */
package com.smart.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.smart.utils.stats.Analytics;

public class MoPubInterstitialLoader {
    /**
     * The single live interstitial. It is null before the first load, after show, and after the
     * current one is dismissed.
     */
    private MoPubInterstitial interstitial;
    private InterstitialListener listener;
    private Context context;
    private Activity activity;
    private String adUnitId;
    private String trackingId;

    public MoPubInterstitialLoader(Context context, String adUnitId) {
        // The application context is kept for analytics calls. The interstitial itself is built
        // from the activity instead.
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        interstitial = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public boolean isReady() {
        return interstitial != null && interstitial.isReady();
    }

    /**
     * load interstitial ad
     * if is ready or activity == null, it will not load
     */
    public void loadAd() {
        // Returns early when an ad is already waiting, so a ready ad is never replaced. It also
        // returns when there is no activity or ad unit to build one with.
        if (isReady() || activity == null || adUnitId == null) return;
        // An existing interstitial that is not ready, either still loading or failed, is destroyed
        // before a new one replaces it.
        if (interstitial != null) interstitial.destroy();
        interstitial = new MoPubInterstitial(activity, adUnitId);
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                Log.d("MopubInterstitialLoader", "mopub: loaded");
                if (context != null) {
                    Analytics.logInterstitialLoad(context, trackingId);
                }
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode errorCode) {
                // A failure only logs and no listener method is called, so isReady stays false
                // until the next loadAd.
                Log.d("MopubInterstitialLoader", "mopub: failed to load:" + adUnitId
                        + "  errorCode : " + errorCode);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                Log.d("MopubInterstitialLoader", "mopub: show");
                Analytics.logInterstitialShow(context, trackingId);
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                if (context != null) {
                    Analytics.logInterstitialClick(context, trackingId);
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                // show has already nulled the field, and a later loadAd may have stored a newer
                // interstitial there, so only a match is cleared.
                if (interstitial == moPubInterstitial) {
                    interstitial = null;
                }
                moPubInterstitial.destroy();
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
        interstitial.load();
        Analytics.logInterstitialRequest(context, trackingId);
    }

    /**
     * Returns the SDK's result. The field is cleared whatever that result is, so even a failed
     * show needs a new loadAd.
     */
    public boolean show() {
        boolean success = false;
        if (interstitial != null) {
            success = interstitial.show();
            interstitial = null;
        } else {
            success = false;
        }
        return success;
    }

    public interface InterstitialListener {
        void onAdLoaded();

        void onAdShown();

        void onAdDismissed();
    }
}
