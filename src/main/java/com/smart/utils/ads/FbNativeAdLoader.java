/*
 * Keeps one Audience Network native ad ready for a caller and backs off after a no-fill. load
 * replaces an unloaded instance, attaches callbacks and, unless FbHelper reports a no-fill for
 * this placement within the last 30 seconds, requests the ad with image caching. getNativeAd hands
 * over a loaded ad or registers a listener that the load callback notifies once. A no-fill error,
 * code 1001, is recorded through FbHelper, so later load calls inside that window do not send a
 * request.
 */
package com.smart.utils.ads;

import android.content.Context;

import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.stats.AppsFlyerStats;

import java.util.EnumSet;

public class FbNativeAdLoader {
    private String placementId;
    private Context context;
    private com.facebook.ads.NativeAd nativeAd;
    private FbNativeListener listener;

    public FbNativeAdLoader(Context ctx, String placementId) {
        super();
        this.context = ctx.getApplicationContext();
        this.placementId = placementId;
        com.facebook.ads.AdSettings.addTestDevice("d570708c45beec5afc189d8b2551374a");
        com.facebook.ads.AdSettings.addTestDevice("56a51d1d8ad18d3c3e947b8148aef9e7");
        com.facebook.ads.AdSettings.addTestDevice("411e1003cc9bad15d5a8843a0980f24d");
    }


    public com.facebook.ads.NativeAd getNativeAd(FbNativeListener listener) {
        Logger.debug("FbNativeAdLoader", "getNativeAd nativeAd:" + nativeAd);
        com.facebook.ads.NativeAd nativeAd_tmp = null;
        // Only a loaded ad is handed over and cleared; otherwise the given listener replaces any
        // earlier one.
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            nativeAd_tmp = nativeAd;
            nativeAd = null;
        }
        else
            this.listener = listener;


        return nativeAd_tmp;
    }

    public boolean isLoaded() {
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    public void load() {
        if (isLoaded() || placementId == null)
            return;

        if (nativeAd != null) {
            // The old listener is detached before destroy so the discarded instance cannot call
            // back into the loader.
            nativeAd.setAdListener((com.facebook.ads.AdListener) null);
            nativeAd.destroy();
            nativeAd = null;
        }
        nativeAd = new com.facebook.ads.NativeAd(context, placementId);
        // The native ad is given an InterstitialAdListener, so the two interstitial-only methods
        // below are left empty.
        nativeAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.debug("FbNativeAdLoader", "fb nativeAd:" + placementId + " loaded !!!!!!!!!!!!!!! onAdLoaded:" + listener);
                if (listener != null) {
                    // Passes the field, not the callback argument, then clears it so the ad goes
                    // to exactly one caller.
                    listener.onLoaded(nativeAd);
                    nativeAd = null;
                    listener = null;
                }
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

                Logger.debug("FbNativeAdLoader", "fb nativeAd:" + placementId + " failed to load: " + error.getErrorMessage() + ", code: " + error.getErrorCode());
                switch (error.getErrorCode()) {
                    case 1001:
                        // failed to load indicating no fill - save this result
                        new FbHelper(context, placementId).recordNoFill();
                        Analytics.reportFbNoFill("native");
                        break;
                    default:
                        break;
                }

                // Failure notifies the listener but keeps it registered and keeps the unloaded
                // instance, which the next load destroys.
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                try {
                    // Clicks are reported only to AppsFlyerStats, and an exception there just
                    // prints its stack trace.
                    AppsFlyerStats.reportFbAdClick(ad.getPlacementId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Logger.debug("FbNativeAdLoader", "onLoggingImpression 1111111111111");
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
            }
        });
        // This check comes after the new instance is built, so during the window the field holds
        // an unloaded ad that never requests and a waiting listener is not called for it; a
        // no-fill at 0 ms makes every load up to 29999 ms return here.
        if (new FbHelper(context, placementId).hasNoFill()) {
            return;
        }
        // load the ad
        Logger.debug("FbNativeAdLoader", "try load fb id with pid:" + placementId);

        // Drops any listener registered before the request; callers register through getNativeAd
        // after load.
        if (listener != null)
            listener = null;

        // Only image media is cached with the ad.
        EnumSet<com.facebook.ads.NativeAd.MediaCacheFlag> ass = EnumSet.of(com.facebook.ads.NativeAd.MediaCacheFlag.IMAGE);

        nativeAd.loadAd(ass);
    }



    public interface FbNativeListener {
        void onLoaded(com.facebook.ads.NativeAd ad);
        void onFailed();
    }
}
