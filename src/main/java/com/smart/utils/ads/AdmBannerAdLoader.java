/*
 * Loads one AdMob banner at a time and hands it to a caller. loadBanner builds a fresh AdView and
 * starts a request, and getBanner returns that view only after its success callback has marked it
 * loaded, first detaching it from any earlier parent. The listener given to getBanner is shared
 * with the load callbacks, which notify it once of success or failure and then drop it. A caller
 * that gets null from getBanner can wait for that callback instead. Each loadBanner replaces the
 * held view, and a success callback from a replaced view is ignored.
 */
package com.smart.utils.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.smart.utils.log.Logger;
import com.smart.utils.stats.AppsFlyerStats;

public class AdmBannerAdLoader {
    private Context context;
    private String adUnitId;
    private com.google.android.gms.ads.AdView bannerView;
    private AdmBannerListener listener;
    /**
     * Set only by the success callback of the current view and cleared at the start of each
     * loadBanner, so getBanner never returns a view whose request is still pending.
     */
    private boolean loaded = false;

    public AdmBannerAdLoader(final Context ctx, String adUnitId) {
        this.context = ctx.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    /**
     * The listener is stored even when a loaded banner is returned, so a later load completion
     * still notifies it; the result is null while nothing has loaded.
     */
    public com.google.android.gms.ads.AdView getBanner(AdmBannerListener listener) {
        this.listener = listener;
        com.google.android.gms.ads.AdView bannerView_tmp = null;
        if (bannerView != null && loaded) {
            // A view can have only one parent, so it is removed from the old layout before being
            // handed out again.
            if (bannerView != null && bannerView.getParent() != null) {
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                if (parent != null)
                    parent.removeView(bannerView);
            }

            bannerView_tmp = bannerView;
        }
        return bannerView_tmp;
    }


    public void loadBanner(com.google.android.gms.ads.AdSize adSize) {
        // Cleared before the new request so the previous banner stops being offered while this one
        // loads.
        loaded = false;
        Log.d("AdmobBannerAdLoader", "loadAd");
        if (adUnitId == null || adUnitId == null)
            return;

        final com.google.android.gms.ads.AdView view = new com.google.android.gms.ads.AdView(context);
        // The field is replaced at once, while the final local copy lets the callbacks tell
        // whether they still belong to the current view.
        bannerView = view;
        bannerView.setAdSize(adSize);
        bannerView.setAdUnitId(adUnitId);
        try {
            bannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    Logger.debug("AdmobBannerAdLoader", "onAdFailedToLoad:" + i);
                    // Clearing the listener after one notification keeps a later success or
                    // failure from calling it a second time.
                    if (listener != null) {
                        listener.onAdFailed();
                        listener = null;
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Logger.debug("AdmobBannerAdLoader", "onAdClosed");
                }

                @Override
                public void onAdLoaded() {
                    Logger.debug("AdmobBannerAdLoader", "onAdLoaded");
                    // Ignores completion of a view that a later loadBanner call has already
                    // replaced, so it cannot mark the new view as loaded.
                    if (bannerView != view)
                        return;
                    loaded = true;
                    if (listener != null) {
                        listener.onAdLoaded(bannerView);
                        listener = null;
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Logger.debug("AdmobBannerAdLoader", "onAdClicked");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Logger.debug("AdmobBannerAdLoader", "onAdImpression");
                }

                @Override
                public void onAdOpened() {
                    Logger.debug("AdmobBannerAdLoader", "onAdOpened");
                    try {
                        // Each open of the banner is reported as a click, using the unit id of
                        // whichever view the field holds at that moment.
                        AppsFlyerStats.reportAdmobAdClick(bannerView.getAdUnitId());
                    } catch (Exception e) {
                        Logger.debug("AdmobBannerAdLoader", "onAdOpened Exception:" + e.toString());
                    }
                }
            });
            bannerView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("9EFC3DD7E3A6428D5C180DB69042DEF8").addTestDevice("5A03185A5236F041868B208C89C5CD04").addTestDevice("F2A9933B9FE2F013708208A10F658407").addTestDevice("1EEE9523C110B8880027315A19E5A334").build());
        } catch (Exception ex) {
            // Any exception while wiring or starting the request is only logged, leaving
            // bannerView set but loaded false.
            Logger.info("AdmobBannerAdLoader", ex.toString());
        }
    }


    /**
     * Receives one outcome per registration: onAdLoaded with the loaded view, or onAdFailed.
     */
    public interface AdmBannerListener {
        void onAdLoaded(com.google.android.gms.ads.AdView adView);
        void onAdFailed();
    }
}
