/*
 * Stand-in for MoPub's MoPubNative: no network call. makeRequest answers on the main thread: an
 * empty ad unit id fails through onNativeFail, any other hands a plain NativeAd to onNativeLoad.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MoPubNative {
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest(RequestParameters requestParameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId) || renderer == null) {
                    listener.onNativeFail(NativeErrorCode.EMPTY_AD_RESPONSE);
                } else {
                    listener.onNativeLoad(new NativeAd(adUnitId, renderer.viewBinder));
                }
            }
        });
    }

    /** Drops the listener: a pending request then answers no one. */
    public void destroy() {
        listener = null;
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
