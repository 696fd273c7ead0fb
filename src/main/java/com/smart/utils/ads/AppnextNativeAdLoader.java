/*
 * Keeps one Appnext native ad ready for a caller. load builds a NativeAd for the placement,
 * attaches a listener and starts a request, first destroying an instance that never finished
 * loading. getNativeAd hands over a loaded ad and clears it, or registers a listener when none is
 * ready; the load callback then passes the ad to that listener once and drops both. Because load
 * clears the listener right before requesting, a caller registers through getNativeAd after load.
 */
package com.smart.utils.ads;

import android.content.Context;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.stats.AppsFlyerStats;

public class AppnextNativeAdLoader {
    private String placementId;
    private Context context;
    private NativeAd nativeAd;
    private AppnextNativeListener listener;

    public AppnextNativeAdLoader(final Context ctx, String placementId) {
        this.context = ctx.getApplicationContext();
        this.placementId = placementId;
    }

    public NativeAd getNativeAd(AppnextNativeListener listener) {
        Logger.debug("AppnextNativeAdLoader", "getNativeAd nativeAd:" + nativeAd);
        NativeAd nativeAd_tmp = null;
        // Only an ad the SDK reports as loaded is handed out; otherwise the given listener
        // replaces any earlier one and the held instance is left alone.
        if (nativeAd != null && nativeAd.isLoaded()) {
            nativeAd_tmp = nativeAd;
            nativeAd = null;
        }
        else
            this.listener = listener;


        return nativeAd_tmp;
    }

    public boolean isLoaded() {
        return nativeAd != null && nativeAd.isLoaded();
    }

    public void load() {
        Logger.debug("AppnextNativeAdLoader", "-----loadAd");

        if (isLoaded() || placementId == null)
            return;

        // The old listener is detached before destroy so a late callback from the discarded
        // instance cannot reach the caller.
        if (nativeAd != null) {
            Logger.debug("AppnextNativeAdLoader", "-----RESET");
            nativeAd.setAdListener(null);
            nativeAd.destroy();
            nativeAd = null;
        }

        nativeAd = new NativeAd(context, placementId);
        nativeAd.setPrivacyPolicyColor(0);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                super.onAdLoaded(nativeAd);
                Logger.debug("AppnextNativeAdLoader", "appnext nativeAd:" + placementId + " loaded !!!!!!!!!!!!!!! onAdLoaded:" + listener);
                if (listener != null) {
                    // Hands over the loader's field rather than the callback argument; without a
                    // waiting listener the ad stays held for getNativeAd.
                    listener.onLoaded(AppnextNativeAdLoader.this.nativeAd);
                    AppnextNativeAdLoader.this.nativeAd = null;
                    listener = null;
                }
            }

            @Override
            public void onError(NativeAd nativeAd, AppnextError appnextError) {
                super.onError(nativeAd, appnextError);
                Logger.debug("AppnextNativeAdLoader", "appnext nativeAd onError:" + placementId + " failed to load: " + appnextError.getErrorMessage());
                // A failure leaves both the listener and the instance in place; the next load
                // destroys the instance because it never loaded.
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void adImpression(NativeAd Native) {
                super.adImpression(Native);
                Logger.debug("AppnextNativeAdLoader", "adImpression! " + Native);
                Analytics.reportAppnextNativeImpression(context, placementId);
            }

            @Override
            public void onAdClicked(NativeAd ad) {
                super.onAdClicked(ad);
                // Both click reports share one try, so an exception from the Analytics call skips
                // the AppsFlyerStats report and is only logged.
                try {
                    Analytics.reportAppnextNativeClick(context, placementId);
                    AppsFlyerStats.reportAppnextAdClick(placementId);
                } catch (Exception e) {
                    Logger.info("AppnextNativeAdLoader", "onAdClick report exceptions:" + e.toString());
                }
            }
        });

        // Drops any listener registered before this request, so only a getNativeAd call made after
        // load is notified.
        if (listener != null)
            listener = null;

        // Asks the SDK to cache all media, accept every creative type and serve short video at
        // default quality.
        NativeAdRequest nativeAdRequest = new NativeAdRequest()
                .setPostback("")
                .setCategories("")
                .setCachingPolicy(NativeAdRequest.CachingPolicy.ALL)
                .setCreativeType(NativeAdRequest.CreativeType.ALL)
                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                .setVideoQuality(NativeAdRequest.VideoQuality.DEFAULT);
        nativeAd.loadAd(nativeAdRequest);
    }

    public interface AppnextNativeListener {
        void onLoaded(NativeAd nad);
        void onFailed();
    }
}
