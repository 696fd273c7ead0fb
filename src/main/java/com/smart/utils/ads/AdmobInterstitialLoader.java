/*
 * Loads and shows AdMob interstitial ads, holding at most one InterstitialAd. load starts a
 * request unless a loaded ad is already held, and show displays the held ad only when it has
 * loaded, then lets go of it so the next load builds a new one. The callbacks only log, apart from
 * reporting a click when the user leaves the app through the ad and clearing the field when the
 * displayed ad closes.
 */
package com.smart.utils.ads;

import android.content.Context;

import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.stats.AppsFlyerStats;

public class AdmobInterstitialLoader {
    private String adUnitId;
    private Context context;
    private com.google.android.gms.ads.InterstitialAd interstitial;

    public AdmobInterstitialLoader(final Context ctx, String adUnitId) {
        context = ctx.getApplicationContext();
        this.adUnitId = adUnitId;
        this.interstitial = null;
    }

    public boolean isLoaded() {
        // True only after the SDK reports the current instance loaded; a pending or failed request
        // reads false.
        return interstitial != null && interstitial.isLoaded();
    }

    public void load() {
        // A request still in flight does not count as loaded, so calling load again replaces it
        // with a new instance.
        if (isLoaded() || adUnitId == null)
            return;

        final com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(context);
        // The final local lets onAdClosed compare against the field later.
        interstitial = ad;
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Logger.debug("AdmobInterstitialLoader", "mob: failed to load:" + adUnitId + "  i:" + i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.debug("AdmobInterstitialLoader", "mob: loaded");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.debug("AdmobInterstitialLoader", "mob: click");
                try {
                    AppsFlyerStats.reportAdmobInterstitialAdClick(adUnitId);
                } catch (Exception e) {
                    Logger.debug("AdmobInterstitialLoader", "mob: click Exception:" + e.toString());
                }
                if (context != null)
                    Analytics.reportAdmobInterstitialClick(context, adUnitId);
            }

            // Clears the field only if it still holds this instance, so a newer ad loaded after
            // show is kept.
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                if (interstitial == ad)
                    interstitial = null;
            }

            @Override
            public void onAdOpened() {
                Logger.debug("AdmobInterstitialLoader", "mob: show");
            }
        });

        interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("8d77811875ac3b4b73483cd287be2a44").build());
    }


    /**
     * Returns true only when the ad was shown; the field is cleared at once so isLoaded reads
     * false and load can prepare the next ad while this one is on screen.
     */
    public boolean show() {
        boolean ret = false;
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            interstitial = null;
            ret = true;
        }
        return ret;
    }
}
