/*
 * Stand-in for MoPub's MoPubStaticNativeAdRenderer: holds the ViewBinder a native ad renders with.
 */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
