package com.smart.utils.ads;

import android.content.Context;

import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.stats.AppsFlyerStats;

/**
 * Loads and shows one interstitial at a time for one ad unit. It has no listener: results are only
 * logged and reported.
 */
public class AdmobInterstitialLoader {
    private String adUnitId;
    private Context context;
    private com.google.android.gms.ads.h interstitial;

    public AdmobInterstitialLoader(final Context ctx, String adUnitId) {
        context = ctx.getApplicationContext();
        this.adUnitId = adUnitId;
        this.interstitial = null;
    }

    public boolean isLoaded() {
        return interstitial != null && interstitial.a();
    }

    public void load() {
        // Skipped while a loaded ad is waiting; otherwise a new instance replaces any pending one.
        if (isLoaded() || adUnitId == null)
            return;

        interstitial = new com.google.android.gms.ads.h(context);
        interstitial.a(adUnitId);
        interstitial.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a(int i) {
                super.a(i);
                Logger.debug("AdmobInterstitialLoader", "mob: failed to load:" + adUnitId + "  i:" + i);
            }

            @Override
            public void b() {
                super.b();
                Logger.debug("AdmobInterstitialLoader", "mob: loaded");
            }

            @Override
            public void d() {
                super.d();
                Logger.debug("AdmobInterstitialLoader", "mob: click");
                try {
                    AppsFlyerStats.reportAdmobInterstitialAdClick(adUnitId);
                } catch (Exception e) {
                    Logger.debug("AdmobInterstitialLoader", "mob: click Exception:" + e.toString());
                }
                if (context != null)
                    Analytics.reportAdmobInterstitialClick(context, adUnitId);
            }

            // Clearing the field here lets the next load start with a fresh instance.
            @Override
            public void c() {
                // Code to be executed when the interstitial ad is closed.
                interstitial = null;
            }

            @Override
            public void a() {
                Logger.debug("AdmobInterstitialLoader", "mob: show");
            }
        });

        interstitial.a(new com.google.android.gms.ads.c.a_2().b("8d44466a1a1ef9dcecfff379bb24dcdb").a());
    }


    /**
     * Shows only a ready ad and drops the reference at once, so show returns true at most once per
     * load.
     */
    public boolean show() {
        boolean ret = false;
        if (interstitial != null && interstitial.a()) {
            interstitial.b();
            interstitial = null;
            ret = true;
        }
        return ret;
    }
}
