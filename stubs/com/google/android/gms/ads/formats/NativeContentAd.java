/*
 * Stand-in for Google Mobile Ads' NativeContentAd: a plain ad with nothing to release.
 */
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
    public void destroy() {
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
