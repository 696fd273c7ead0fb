/*
 * Keeps at most one AdMob native ad, either an app-install or a content ad, ready for a caller.
 * loadAd starts a request only when no ad is held. getNativeAd either hands over and clears the
 * held ad or, when none is ready, registers a listener that the load callbacks call once. An ad
 * that arrives while a listener is waiting goes straight to it and is not kept. Because the
 * listener field is cleared just before each request, a caller must call getNativeAd after loadAd
 * to be notified of that load.
 */
package com.smart.utils.ads;

import android.content.Context;

import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.stats.AppsFlyerStats;

public class AdmNativeAdLoader {
    private String adUnitId;
    private Context context;
    private com.google.android.gms.ads.formats.NativeAd nativeAd;
    private AdmNativeListener listener;

    public AdmNativeAdLoader(final Context ctx, String adUnitId) {
        this.context = ctx.getApplicationContext();
        this.adUnitId = adUnitId;
        com.facebook.ads.AdSettings.addTestDevice("FC1E1DAB5761EE26DD358AF2845B82FF");
    }

    /**
     * Handing out an ad clears it, so each ad goes to one caller; the listener is stored only when
     * nothing is ready, and it replaces any earlier one.
     */
    public com.google.android.gms.ads.formats.NativeAd getNativeAd(AdmNativeListener listener) {
        Logger.debug("AdmAdvancedNativeLoader", "getNativeAd nativeAd:" + nativeAd);
        com.google.android.gms.ads.formats.NativeAd nativeAd_tmp = null;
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
        // Skips the request while an ad is held, so repeated calls never replace a ready ad.
        if (!hasNativeAd() && adUnitId != null && adUnitId != null) {
            if (nativeAd != null) {
                Logger.debug("AdmAdvancedNativeLoader", "-----RESET");
                nativeAd = null;
            }

            com.google.android.gms.ads.AdLoader adLoader = new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId)
                .forAppInstallAd(new com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(com.google.android.gms.ads.formats.NativeAppInstallAd appInstallAd) {
                        Logger.debug("AdmAdvancedNativeLoader", "onAppInstallAdLoaded adunit:" + adUnitId);
                        // The ad is stored first and taken back if a listener is waiting, so it is
                        // either held for getNativeAd or delivered, not both.
                        nativeAd = appInstallAd;
                        if (listener != null) {
                            listener.onAdLoaded(appInstallAd);
                            nativeAd = null;
                            listener = null;
                        }
                    }})
                .forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd contentAd) {
                        // Same hand-off as the app-install case: held when nobody waits, delivered
                        // and cleared otherwise.
                        Logger.debug("AdmAdvancedNativeLoader", "onContentAdLoaded adunit:" + adUnitId);
                        nativeAd = contentAd;
                        if (listener != null) {
                            listener.onAdLoaded(contentAd);
                            nativeAd = null;
                            listener = null;
                        }
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Logger.info("AdmAdvancedNativeLoader", "onAdOpened");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Logger.debug("AdmAdvancedNativeLoader", "Failed to load native ad:" + i);
                        // A failure notifies the listener without clearing it; the next loadAd
                        // clears it before its request.
                        if (listener != null)
                            listener.onAdFailed();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Logger.info("AdmAdvancedNativeLoader", "onAdLeftApplication");

                    }

                    @Override
                    public void onAdClicked() {
                        Logger.info("AdmAdvancedNativeLoader", "onAdClick");
                        super.onAdClicked();
                        try {
                            // Both reports share one try block, so an exception from the first
                            // skips the second and is only logged.
                            Analytics.reportAdmNativeClick(context, adUnitId);
                            AppsFlyerStats.reportAdmAdvNativeClick(adUnitId);
                        } catch (Exception e) {
                            Logger.info("AdmAdvancedNativeLoader", "onAdClick report exceptions:" + e.toString());
                        }
                    }
                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Logger.debug("AdmAdvancedNativeLoader", "adImpression!");
                        Analytics.reportAdmNativeImpression(context, adUnitId);
                    }
                })
                .withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                        .setVideoOptions(
                                new com.google.android.gms.ads.VideoOptions.Builder()
                                        .build()
                        )
                        .build()
                )
                .build();

            // Drops any listener registered before this request, so it hears nothing about this
            // load; callers register through getNativeAd after loadAd.
            if (this.listener != null)
                this.listener = null;
            adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("FC1E1DAB5761EE26DD358AF2845B82FF").build());
        }

    }


    /**
     * The ad passed to onAdLoaded may be either the app-install or the content kind.
     */
    public interface AdmNativeListener {
        void onAdLoaded(com.google.android.gms.ads.formats.NativeAd nativeAppInstallAd);
        void onAdFailed();
    }

}
