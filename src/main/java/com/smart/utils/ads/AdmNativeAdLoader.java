package com.smart.utils.ads;

import android.content.Context;

import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.stats.AppsFlyerStats;

/**
 * Holds at most one loaded native ad for one ad unit and hands it out once, either directly
 * through getNativeAd or later to a waiting listener.
 */
public class AdmNativeAdLoader {
    private String adUnitId;
    private Context context;
    private com.google.android.gms.ads.formats.b_2 nativeAd;
    private AdmNativeListener listener;

    public AdmNativeAdLoader(final Context ctx, String adUnitId) {
        // The application context is kept so the loader never holds on to an activity.
        this.context = ctx.getApplicationContext();
        this.adUnitId = adUnitId;
        com.facebook.ads.e.a("FC85EA0B1963B1DA5865497E8487F178");
    }

    /**
     * Returns the cached ad and clears it, so the same ad is never returned twice. When nothing is
     * cached it returns null and stores the listener; when an ad is returned, the stored listener
     * is left as it was.
     */
    public com.google.android.gms.ads.formats.b_2 getNativeAd(AdmNativeListener listener) {
        Logger.debug("AdmAdvancedNativeLoader", "getNativeAd nativeAd:" + nativeAd);
        com.google.android.gms.ads.formats.b_2 nativeAd_tmp = null;
        if (nativeAd != null) {
            nativeAd_tmp = nativeAd;
            nativeAd = null;
        } else
            this.listener = listener;

        return nativeAd_tmp;
    }

    public boolean hasNativeAd() {
        return nativeAd != null;
    }

    public void loadAd() {
        // A request starts only when no ad is cached and an ad unit id is set, so calling again
        // while an ad waits does nothing.
        if (!hasNativeAd() && adUnitId != null && adUnitId != null) {
            if (nativeAd != null) {
                Logger.debug("AdmAdvancedNativeLoader", "-----RESET");
                nativeAd = null;
            }

            com.google.android.gms.ads.b_2 adLoader = new com.google.android.gms.ads.b_2.a_2(context, adUnitId)
                .a(new com.google.android.gms.ads.formats.e.a_2() {
                    @Override
                    public void a(com.google.android.gms.ads.formats.e appInstallAd) {
                        Logger.debug("AdmAdvancedNativeLoader", "onAppInstallAdLoaded adunit:" + adUnitId);
                        // The ad is cached first. If a listener is waiting, it gets the ad instead
                        // and both fields are cleared, so each ad reaches exactly one consumer.
                        nativeAd = appInstallAd;
                        if (listener != null) {
                            listener.onAdLoaded(appInstallAd);
                            nativeAd = null;
                            listener = null;
                        }
                    }})
                .a(new com.google.android.gms.ads.formats.f.a_2() {
                    @Override
                    public void a(com.google.android.gms.ads.formats.f contentAd) {
                        Logger.debug("AdmAdvancedNativeLoader", "onContentAdLoaded adunit:" + adUnitId);
                        nativeAd = contentAd;
                        if (listener != null) {
                            listener.onAdLoaded(contentAd);
                            nativeAd = null;
                            listener = null;
                        }
                    }
                })
                .a(new com.google.android.gms.ads.a_2() {
                    @Override
                    public void a() {
                        super.a();
                        Logger.info("AdmAdvancedNativeLoader", "onAdOpened");
                    }

                    @Override
                    public void a(int i) {
                        Logger.debug("AdmAdvancedNativeLoader", "Failed to load native ad:" + i);
                        // On failure the listener is notified but stays registered.
                        if (listener != null)
                            listener.onAdFailed();
                    }

                    @Override
                    public void d() {
                        super.d();
                        Logger.info("AdmAdvancedNativeLoader", "onAdLeftApplication");

                    }

                    @Override
                    public void e() {
                        Logger.info("AdmAdvancedNativeLoader", "onAdClick");
                        super.e();
                        // Report errors are caught and logged so a failing stats call cannot
                        // escape the click callback.
                        try {
                            Analytics.reportAdmNativeClick(context, adUnitId);
                            AppsFlyerStats.reportAdmAdvNativeClick(adUnitId);
                        } catch (Exception e) {
                            Logger.info("AdmAdvancedNativeLoader", "onAdClick report exceptions:" + e.toString());
                        }
                    }
                    @Override
                    public void f() {
                        super.f();
                        Logger.debug("AdmAdvancedNativeLoader", "adImpression!");
                        Analytics.reportAdmNativeImpression(context, adUnitId);
                    }
                })
                .a(new com.google.android.gms.ads.formats.c.a_2()
                        .a(
                                new com.google.android.gms.ads.l.a_2()
                                        .a()
                        )
                        .a()
                )
                .a();

            // A listener stored by getNativeAd before this call is dropped here. Only a listener
            // stored after loadAd is notified of this request.
            if (this.listener != null)
                this.listener = null;
            adLoader.a(new com.google.android.gms.ads.c.a_2().b("FC85EA0B1963B1DA5865497E8487F178").a());
        }

    }


    /**
     * After onAdLoaded the loader keeps neither the ad nor the listener.
     */
    public interface AdmNativeListener {
        void onAdLoaded(com.google.android.gms.ads.formats.b_2 nativeAppInstallAd);
        void onAdFailed();
    }

}
