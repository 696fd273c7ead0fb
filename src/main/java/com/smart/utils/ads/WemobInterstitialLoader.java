/*
 * Keeps one Wemob interstitial for a placement. loadAd creates and loads a new one unless the
 * current one is already loaded, and show displays a loaded ad and drops the reference. The close
 * callback clears the field if it still holds that ad. Clicks are reported to both AppsFlyerStats
 * and Analytics with the placement id.
 */
package com.smart.utils.ads;

import android.content.Context;
import android.text.TextUtils;

import com.smart.utils.log.Logger;
import com.smart.utils.stats.AppsFlyerStats;
import com.smart.utils.stats.Analytics;
import com.wemob.ads.AdError;
import com.wemob.ads.AdListener;
import com.wemob.ads.InterstitialAd;

public class WemobInterstitialLoader {
    private Context context;
    private String placementId;
    private InterstitialAd interstitial;

    public WemobInterstitialLoader(Context context, String pid) {
        this.context = context.getApplicationContext();
        this.placementId = pid;
        interstitial = null;
    }

    public boolean isLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }

    public void loadAd() {
        // A loaded ad is kept rather than replaced. An ad that is still loading does not pass this
        // check and is replaced by a new request.
        if (isLoaded()) {
            Logger.log("WemobInterstitialLoader", "Wemob: is already loaded --->return");
            return;
        }

        // A null or empty placement id makes no request and leaves the field unchanged.
        if (!TextUtils.isEmpty(placementId)) {
            // This final local lets onAdClosed compare the closing ad with the one it was attached
            // to.
            final InterstitialAd ad = new InterstitialAd(context, placementId);
            interstitial = ad;
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    Logger.log("WemobInterstitialLoader", "Wemob: onAdClicked " + placementId);
                    // The stats call is wrapped so that an exception there does not stop the
                    // Analytics logging below.
                    try {
                        AppsFlyerStats.reportWemobInterstitialAdClick(placementId);
                    } catch (Exception e) {
                        Logger.log("WemobInterstitialLoader", "Wemob: onAdClicked " + placementId + "  Exception:" + e.toString());
                    }
                    if (context != null) {
                        Analytics.logWemobInterstitialClick(context, placementId);
                    }
                }

                @Override
                public void onAdClosed() {
                    Logger.log("WemobInterstitialLoader", "onAdClosed...");
                    // Only the current ad is cleared. After show the field is already null, and a
                    // newer ad must not be dropped.
                    if (interstitial == ad) {
                        interstitial = null;
                    }
                }

                @Override
                public void onAdFailedToLoad(AdError error) {
                }

                @Override
                public void onAdLoaded(int arg0) {
                }

                @Override
                public void onAdShown() {
                }
            });

            // Call loadAd to load the fullscreen interstitial ad from the Wemob servers
            interstitial.loadAd();
        }
    }


    /**
     * Shows only a loaded ad. On success the field is nulled straight away, so isLoaded turns
     * false and the next loadAd builds a fresh ad.
     */
    public boolean show() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            interstitial = null;
            return true;
        } else {
            return false;
        }
    }
}
