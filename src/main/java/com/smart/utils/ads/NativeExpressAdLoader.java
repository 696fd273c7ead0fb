/*
 * Loads an AdMob NativeExpressAdView of a requested size and lets a caller take it once it has
 * loaded. loadAd replaces the view with a new one, sets its size, unit id and muted video start,
 * and attaches an AdListener that reports clicks and notifies a waiting ExpressListener. takeAd
 * returns the view only after onAdLoaded has set videoReady, and detaches it from any previous
 * parent first. Otherwise it returns null and leaves the listener waiting for the next result.
 */
package com.smart.utils.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.smart.utils.stats.AppsFlyerStats;

/**
 * AdMob Native Ad
 */
public class NativeExpressAdLoader {
    private Context context;
    private String adUnitId;
    private NativeExpressAdView expressAdView;
    private ExpressListener listener;
    private VideoController videoController;
    /**
     * Set true by onAdLoaded for any loaded ad, with or without video content, and reset at the
     * start of every loadAd.
     */
    private boolean videoReady = false;

    public NativeExpressAdLoader(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    public NativeExpressAdView takeAd(ExpressListener listener) {
        // The listener is stored on every call, even when a ready view is returned, so it also
        // receives the next load result.
        this.listener = listener;
        if (expressAdView != null && videoReady) {
            // Detaching the view from its current parent lets the caller add the same view to
            // another container.
            if (expressAdView != null && expressAdView.getParent() != null) {
                ViewGroup parent = (ViewGroup) expressAdView.getParent();
                if (parent != null) {
                    parent.removeView(expressAdView);
                }
            }
            return expressAdView;
        } else {
            return null;
        }
    }

    public void loadAd(int w, int h) {
        // Cleared first so takeAd returns null while a new request is in flight, and also when
        // adUnitId is null and no request is made.
        videoReady = false;
        Log.d("NativeExpressAdLoader", "loadAd");
        if (adUnitId == null) {
            return;
        }
        expressAdView = new NativeExpressAdView(context);
        // This final copy lets onAdLoaded tell whether it belongs to the latest loadAd; results
        // from a view that has since been replaced are ignored.
        final NativeExpressAdView adView = expressAdView;
        expressAdView.setAdSize(new AdSize(w, h));
        expressAdView.setAdUnitId(adUnitId);
        expressAdView.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());
        videoController = expressAdView.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        expressAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdOpened() {
                try {
                    // Clicks are reported when the ad opens, using the unit id of the current
                    // view. A reporting exception is only printed.
                    AppsFlyerStats.reportAdmobAdClick(expressAdView.getAdUnitId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The listener hears a failure once and is then cleared. videoReady stays false,
                // so takeAd keeps returning null.
                if (listener != null) {
                    listener.onAdFailed();
                    listener = null;
                }
            }

            @Override
            public void onAdLoaded() {
                if (adView != expressAdView) {
                    return;
                }
                // Only logs; both branches go on to mark the ad ready.
                if (videoController.hasVideoContent()) {
                    Log.d("NativeExpressAdLoader", "hasVideoContent true");
                } else {
                    Log.d("NativeExpressAdLoader", "hasVideoContent false");
                }
                videoReady = true;
                if (listener != null) {
                    listener.onAdLoaded(expressAdView);
                    listener = null;
                }
            }
        });
        // The request registers a fixed set of test devices before being built.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("9EFC3DD7E3A6428D5C180DB69042DEF8")
                .addTestDevice("5A03185A5236F041868B208C89C5CD04")
                .addTestDevice("F2A9933B9FE2F013708208A10F658407")
                .addTestDevice("1EEE9523C110B8880027315A19E5A334")
                .build();
        expressAdView.loadAd(request);
    }

    public interface ExpressListener {
        void onAdLoaded(NativeExpressAdView expressAdView);

        void onAdFailed();
    }
}
