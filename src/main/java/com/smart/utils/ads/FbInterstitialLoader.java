package com.smart.utils.ads;

import android.content.Context;

import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.stats.AppsFlyerStats;

/**
 * Loads and shows one interstitial for one placement; results are only logged and reported.
 */
public class FbInterstitialLoader {
    private String placementId;
    private Context context;
    private com.facebook.ads.g interstitial;

    public FbInterstitialLoader(Context ctx, String placementId) {
        super();
        this.context = ctx.getApplicationContext();
        this.placementId = placementId;
        this.interstitial = null;
        com.facebook.ads.e.a("56b36fefef8b5d7d0a01992e4c1ecf7a");
        com.facebook.ads.e.a("41e0b9a2423d43500b426a3cf688fae0");
    }

    public boolean isLoaded() {
        return interstitial != null && interstitial.c();
    }

    public void load() {
        // Returns early while a loaded ad waits, so a ready ad is never replaced.
        if (isLoaded()) {
            Logger.debug("FbInterstitialLoader", "FB: is already loaded --->return");
            return;
        }
        if (placementId == null)
            return;

        // A pending instance that has not loaded is replaced without cleanup.
        interstitial = new com.facebook.ads.g(context, placementId);
        interstitial.a(new com.facebook.ads.h() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {
                Logger.debug("FbInterstitialLoader", "FB: onAdLoaded " + ad.a());
            }

            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c error) {
                Logger.debug("FbInterstitialLoader", "FB: failed to load:" + error.b());
            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {
                Logger.debug("FbInterstitialLoader", "FB: onAdClicked " + ad.a());
                try {
                    AppsFlyerStats.reportFbInterstitialAdClick(ad.a());
                } catch (Exception e) {
                    Logger.debug("FbInterstitialLoader", "FB: onAdClicked " + ad.a() + "  Exception:" + e.toString());
                }
                if (context != null)
                    Analytics.reportFbInterstitialClick(context, ad.a());
            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {
                Logger.debug("FbInterstitialLoader", "FB: onLoggingImpression " + ad.a());
            }

            @Override
            public void d(com.facebook.ads.a_2 ad) {
                Logger.debug("FbInterstitialLoader", "FB: onInterstitialDisplayed:" + ad.a());
            }

            @Override
            public void e(com.facebook.ads.a_2 ad) {
                Logger.debug("FbInterstitialLoader", "FB: onInterstitialDismissed:" + ad.a());
                // show has already cleared the field; this also covers a dismiss that happens
                // after another reference was set.
                interstitial = null;
            }
        });

        interstitial.b();
    }

    /**
     * Drops the reference right after showing, so show returns true at most once per load.
     */
    public boolean show() {
        boolean ret = false;
        if (interstitial != null && interstitial.c()) {
            interstitial.d();
            interstitial = null;
            ret = true;
        }

        return ret;
    }
}
