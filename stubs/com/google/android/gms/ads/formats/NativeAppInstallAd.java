/*
 * Stand-in for Google Mobile Ads' NativeAppInstallAd: a plain ad with nothing to release.
 */
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public void destroy() {
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
