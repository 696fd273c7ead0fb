/*
 * Loads and shows AdMob interstitial ads for one ad unit, holding at most one InterstitialAd and
 * telling an optional listener when an ad loads and when it closes. load starts a request only if
 * no loaded ad is held, show displays and releases a loaded ad, and the close callback clears the
 * field only when it still refers to the ad that closed. The listener set through setListener is
 * kept across loads and receives callbacks from every instance this loader creates.
 */
package com.smart.utils.ads;

import android.content.Context;

import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.stats.AppsFlyerStats;

public class AdxInterstitialLoader {
    private String adUnitId;
    private Context context;
    private com.google.android.gms.ads.InterstitialAd interstitial;
    private AdxInterstitialListener listener;

    public AdxInterstitialLoader(Context ctx, String adUnitId) {
        this.context = ctx.getApplicationContext();
        this.adUnitId = adUnitId;
        this.interstitial = null;
        com.facebook.ads.AdSettings.addTestDevice("56a51d1d8ad18d3c3e947b8148aef9e7");
    }

    /**
     * No callback clears the listener, so one registration covers every later load and close until
     * it is replaced; passing null stops notification.
     */
    public void setListener(AdxInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }

    public void load() {
        // A pending request does not count as loaded, so calling load again replaces it with a new
        // instance.
        if (isLoaded() || adUnitId == null)
            return;

        final com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(context);
        interstitial = ad;
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // A failed load is only logged; the listener is not told, and the failed instance
                // stays in the field until the next load replaces it.
                super.onAdFailedToLoad(i);
                Logger.debug("AdxInterstitialLoader", "mob: failed to load:" + adUnitId + "  i:" + i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.debug("AdxInterstitialLoader", "mob: loaded");
                // Fires for any instance created by this loader, including one that a newer load
                // call has already replaced in the field.
                if (listener != null)
                    listener.onLoaded();
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app through the ad is counted as a click; only the AppsFlyerStats
                // report is guarded by a try.
                super.onAdLeftApplication();
                Logger.debug("AdxInterstitialLoader", "mob: click");
                try {
                    AppsFlyerStats.reportAdxInterstitialAdClick(adUnitId);
                } catch (Exception e) {
                    Logger.debug("AdxInterstitialLoader", "mob: click Exception:" + e.toString());
                }
                if (context != null)
                    Analytics.reportAdxInterstitialClick(context, adUnitId);
            }

            // The listener hears about the close before the field is cleared, and the field is
            // cleared only if it still holds this instance.
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                if (listener != null)
                    listener.onClosed();
                if (interstitial == ad)
                    interstitial = null;
            }

            @Override
            public void onAdOpened() {
                Logger.debug("AdxInterstitialLoader", "mob: show");
            }
        });

        interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("8d77811875ac3b4b73483cd287be2a44").build());
    }


    /**
     * Returns true only when the ad was shown; the field is cleared at once so load can prepare
     * the next ad while this one is displayed.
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

    /**
     * onLoaded fires when a request succeeds and onClosed when a shown ad is dismissed.
     */
    public interface AdxInterstitialListener {
        void onLoaded();
        void onClosed();
    }
}
