/*
 * Loads Wemob native ads and delivers each one either through takeAd, when it is already loaded,
 * or to a listener that takeAd registers, when the load finishes later. Only one NativeAd is kept;
 * loadAd detaches and drops the previous one before requesting a new one. Both delivery paths
 * clear the field, so each ad is handed out once.
 */
package com.smart.utils.ads;

import android.content.Context;
import android.text.TextUtils;

import com.smart.utils.log.Logger;
import com.smart.utils.stats.AppsFlyerStats;
import com.smart.utils.stats.Analytics;
import com.wemob.ads.AdError;
import com.wemob.ads.AdListener;
import com.wemob.ads.NativeAd;

public class WemobNativeAdLoader {
    private Context context;
    private String placementId;

    private NativeAd nativeAd;
    private NativeAdListener listener;

    public WemobNativeAdLoader(Context context, String pid) {
        this.context = context.getApplicationContext();
        this.placementId = pid;
    }

    public NativeAd takeAd(NativeAdListener listener) {
        NativeAd returnAd = null;
        Logger.log("WemobNativeAdLoader", "getNativeAd nativeAd:" + nativeAd);
        // A non-empty ad body is taken as the sign of a loaded ad. An ad that is missing or still
        // loading stays in place, and the listener is stored to receive it later.
        if (nativeAd != null && !TextUtils.isEmpty(nativeAd.getAdBody())) {
            returnAd = nativeAd;
            nativeAd = null;
        } else {
            this.listener = listener;
        }
        return returnAd;
    }

    public void loadAd(){
        Logger.log("WemobNativeAdLoader", "pid:" + placementId);
        if (!TextUtils.isEmpty(placementId)) {
            // Removing the listener from the old ad keeps its late callbacks from touching this
            // loader's shared fields.
            if (nativeAd != null) {
                Logger.log("WemobNativeAdLoader", "-----RESET");
                nativeAd.setAdListener(null);
                nativeAd = null;
            }
            Logger.log("WemobNativeAdLoader", "start load");
            nativeAd = new NativeAd(context, placementId);
            nativeAd.setAdListener(new WemobAdListener());
            // Call loadAd to load the native ad from the Wemob servers
            nativeAd.loadAd();
        }
    }

    public interface NativeAdListener {
        void onAdLoaded(NativeAd bean);
    }

    /**
     * An inner class, so its callbacks read and clear the outer loader's nativeAd and listener
     * fields directly.
     */
    private class WemobAdListener implements AdListener {
        @Override
        public void onAdClicked() {
            if (context != null) {
                Analytics.logWemobNativeClick(context, placementId);
            }
            try {
                AppsFlyerStats.reportWemobNativeAdClick(placementId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(AdError arg0) {
        }

        @Override
        public void onAdLoaded(int arg0) {
            Logger.log("WemobNativeAdLoader", "onAdLoaded...");
            // It delivers the field, meaning the ad from the latest loadAd. With no listener
            // waiting, the ad stays in the field for takeAd.
            if (listener != null) {
                Logger.log("WemobNativeAdLoader", "onAdLoaded...loader:" + listener + ", nativeAd:" + nativeAd);
                listener.onAdLoaded(nativeAd);
                nativeAd = null;
                listener = null;
            }
        }

        @Override
        public void onAdShown() {
        }
    }

}
