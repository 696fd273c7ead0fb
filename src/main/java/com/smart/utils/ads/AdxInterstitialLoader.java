package com.smart.utils.ads;

import android.content.Context;

import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.stats.AppsFlyerStats;

/**
 * Loads and shows one interstitial for one ad unit and forwards load and close events to an
 * optional listener.
 */
public class AdxInterstitialLoader {
    private String adUnitId;
    private Context context;
    private com.google.android.gms.ads.h interstitial;
    private AdxInterstitialListener listener;

    public AdxInterstitialLoader(Context ctx, String adUnitId) {
        this.context = ctx.getApplicationContext();
        this.adUnitId = adUnitId;
        this.interstitial = null;
        com.facebook.ads.e.a("56b36fefef8b5d7d0a01992e4c1ecf7a");
    }

    /**
     * May be set, replaced or set to null at any time; only events after the call reach the new
     * listener.
     */
    public void setListener(AdxInterstitialListener listener) {
        this.listener = listener;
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
                Logger.debug("AdxInterstitialLoader", "mob: failed to load:" + adUnitId + "  i:" + i);
            }

            @Override
            public void b() {
                super.b();
                Logger.debug("AdxInterstitialLoader", "mob: loaded");
                if (listener != null)
                    listener.onLoaded();
            }

            @Override
            public void d() {
                super.d();
                Logger.debug("AdxInterstitialLoader", "mob: click");
                try {
                    AppsFlyerStats.reportAdxInterstitialAdClick(adUnitId);
                } catch (Exception e) {
                    Logger.debug("AdxInterstitialLoader", "mob: click Exception:" + e.toString());
                }
                if (context != null)
                    Analytics.reportAdxInterstitialClick(context, adUnitId);
            }

            // The listener hears about the close before the reference is dropped, so it may start
            // a new load right away.
            @Override
            public void c() {
                // Code to be executed when the interstitial ad is closed.
                if (listener != null)
                    listener.onClosed();
                interstitial = null;
            }

            @Override
            public void a() {
                Logger.debug("AdxInterstitialLoader", "mob: show");
            }
        });

        interstitial.a(new com.google.android.gms.ads.c.a_2().b("8d44466a1a1ef9dcecfff379bb24dcdb").a());
    }


    /**
     * Drops the reference right after showing, so a second call returns false until another load
     * completes.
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

    public interface AdxInterstitialListener {
        void onLoaded();
        void onClosed();
    }
}
