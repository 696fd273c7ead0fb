/*
 * Loads and shows Appnext interstitial ads, holding a single Interstitial. load destroys any
 * instance that has not loaded, builds a new one, wires its callbacks and starts the request; show
 * displays the held ad once it has loaded. show keeps the reference, and the instance is destroyed
 * and cleared only when its close callback fires. The callbacks otherwise only log, except clicks,
 * which are reported to AppsFlyerStats and Analytics.
 */
package com.smart.utils.ads;

import android.content.Context;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.stats.AppsFlyerStats;

public class AppnextInterstitialLoader {
    private String adUnitId;
    private Context context;
    private Interstitial interstitial;

    public AppnextInterstitialLoader(Context ctx, String adUnitId) {
        this.context = ctx.getApplicationContext();
        this.adUnitId = adUnitId;
        this.interstitial = null;
    }

    public boolean isLoaded() {
        // Reads the SDK's own loaded flag, so a pending request counts as not loaded.
        return interstitial != null && interstitial.isAdLoaded();
    }

    public void load() {
        if (isLoaded() || adUnitId == null)
            return;

        // An instance that never loaded is destroyed before replacement so its resources and
        // callbacks are released.
        if (interstitial != null) {
            interstitial.destroy();
        }
        interstitial = new Interstitial(context, adUnitId);
        // Lets the device back button dismiss the shown interstitial.
        interstitial.setBackButtonCanClose(true);
        interstitial.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                Logger.debug("AppNext", "appNext adError:" + error);
                // The error text is matched exactly against two known messages; every branch only
                // logs, so no error changes state and the failed instance waits for the next load
                // to replace it.
                switch (error) {
                    case "No Ads":
                        Logger.debug("AppNext", "appNext no ads");
                        break;
                    case "Connection Error":
                        Logger.debug("AppNext", "appNext connection error");
                        break;
                    default:
                        Logger.debug("AppNext", "appNext other error:" + error);
                        break;
                }
            }
        });

        interstitial.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerID) {
                Logger.debug("AppNext", "appNext adLoaded:" + bannerID);
            }
        });

        interstitial.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                Logger.debug("AppNext", "appNext onAdClosed");
                // Destroys whatever instance the field holds when a close fires, since show leaves
                // it in place; afterwards isLoaded is false and load builds a fresh ad.
                if (interstitial != null) {
                    interstitial.destroy();
                    interstitial = null;
                }

            }
        });

        interstitial.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                Logger.debug("AppNext", "appNext adOpened");
            }
        });

        interstitial.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                Logger.debug("AppNext", "appNext adClicked");
                // The AppsFlyerStats report is guarded by a try; the Analytics report after it
                // runs even when that one throws.
                try {
                    AppsFlyerStats.reportAppnextInterstitialAdClick(adUnitId);
                } catch (Exception e) {
                    Logger.debug("AppNext", "appNext adClicked Exception:" + e.toString());
                }

                Analytics.reportAppnextInterstitialClick(context, String.valueOf(adUnitId));
            }
        });
        interstitial.loadAd();
    }


    /**
     * Returns true when showAd was called; the reference stays set until onAdClosed, so while the
     * ad is on screen load returns early whenever the SDK flag still reads loaded.
     */
    public boolean show() {
        boolean ret = false;
        if (interstitial != null && interstitial.isAdLoaded()) {
            interstitial.showAd();
            ret = true;
        }
        return ret;
    }
}
