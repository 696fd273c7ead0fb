/*
 * Loads and shows Audience Network interstitial ads for one placement, holding a single
 * InterstitialAd. load returns at once when a loaded ad is held, otherwise destroys a pending
 * instance and starts a fresh request; show displays a loaded ad and releases the field. The
 * dismissal callback destroys the shown ad, and the click callback reports to AppsFlyerStats and
 * Analytics using the ad's own placement id.
 */
package com.smart.utils.ads;

import android.content.Context;

import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.stats.AppsFlyerStats;

public class FbInterstitialLoader {
    private String placementId;
    private Context context;
    private com.facebook.ads.InterstitialAd interstitial;

    public FbInterstitialLoader(Context ctx, String placementId) {
        super();
        this.context = ctx.getApplicationContext();
        this.placementId = placementId;
        this.interstitial = null;
        com.facebook.ads.AdSettings.addTestDevice("56a51d1d8ad18d3c3e947b8148aef9e7");
        com.facebook.ads.AdSettings.addTestDevice("411e1003cc9bad15d5a8843a0980f24d");
    }

    public boolean isLoaded() {
        return interstitial != null && interstitial.isAdLoaded();
    }

    public void load() {
        // This check comes before the null placement check, so repeated calls on a ready ad only
        // log and return.
        if (isLoaded()) {
            Logger.debug("FbInterstitialLoader", "FB: is already loaded --->return");
            return;
        }
        if (placementId == null)
            return;

        // A pending instance that has not loaded is destroyed and replaced.
        if (interstitial != null)
            interstitial.destroy();
        interstitial = new com.facebook.ads.InterstitialAd(context, placementId);
        interstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.debug("FbInterstitialLoader", "FB: onAdLoaded " + ad.getPlacementId());
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                // A failed request is only logged; it stays in the field until the next load
                // destroys and replaces it.
                Logger.debug("FbInterstitialLoader", "FB: failed to load:" + error.getErrorMessage());
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Logger.debug("FbInterstitialLoader", "FB: onAdClicked " + ad.getPlacementId());
                // The AppsFlyerStats report is guarded by a try; the Analytics one is not and runs
                // only when a context is present.
                try {
                    AppsFlyerStats.reportFbInterstitialAdClick(ad.getPlacementId());
                } catch (Exception e) {
                    Logger.debug("FbInterstitialLoader", "FB: onAdClicked " + ad.getPlacementId() + "  Exception:" + e.toString());
                }
                if (context != null)
                    Analytics.reportFbInterstitialClick(context, ad.getPlacementId());
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Logger.debug("FbInterstitialLoader", "FB: onLoggingImpression " + ad.getPlacementId());
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                Logger.debug("FbInterstitialLoader", "FB: onInterstitialDisplayed:" + ad.getPlacementId());
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                Logger.debug("FbInterstitialLoader", "FB: onInterstitialDismissed:" + ad.getPlacementId());
                // show has already cleared the field; a newer reference set after show is kept.
                if (interstitial == ad)
                    interstitial = null;
                // The dismissed ad is destroyed whatever the field holds, freeing an instance the
                // loader no longer tracks.
                ad.destroy();
            }
        });

        interstitial.loadAd();
    }

    /**
     * Returns true when show was called; the field is cleared at once so load can prepare the next
     * ad while this one is displayed.
     */
    public boolean show() {
        boolean ret = false;
        if (interstitial != null && interstitial.isAdLoaded()) {
            interstitial.show();
            interstitial = null;
            ret = true;
        }

        return ret;
    }
}
