/*
 * Requests MoPub native ads and either hands a loaded ad straight to a waiting Listener or caches
 * it for the next fetchCachedAd. fetchCachedAd takes the cached ad if there is one; otherwise it
 * registers the listener, which the next load result reaches once before being dropped. loadAd
 * builds the request parameters once, binds ads to the mopub_native_ad layout, replaces any
 * previous MoPubNative and makes a request. At most one ad is cached, and loadAd does nothing
 * while one is.
 */
package com.smart.utils.ads;

import android.content.Context;

import com.bubble.shooter.casual.game.booster.R;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.smart.utils.log.Logger;

import java.util.EnumSet;

/**
 * 本类非线程安全
 */
public class MoPubNativeLoader {
    /**
     * The asset set sent with every request. It is turned into requestParameters on the first load
     * and reused after that.
     */
    final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
            RequestParameters.NativeAdAsset.TITLE,
            RequestParameters.NativeAdAsset.TEXT,
            RequestParameters.NativeAdAsset.ICON_IMAGE,
            RequestParameters.NativeAdAsset.MAIN_IMAGE,
            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
    private Context context;
    private String placementId;
    private Listener listener;
    private RequestParameters requestParameters;
    private MoPubNative mopubNative;
    private NativeAd nativeAd;

    public MoPubNativeLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    /**
     * fetch an cached ad
     */
    public NativeAd fetchCachedAd(Listener listener) {
        // Taking the cached ad empties the cache, so each ad is returned once. The listener is
        // stored only when nothing was cached, and it replaces any listener already waiting.
        NativeAd returnAd = null;
        if (nativeAd != null) {
            returnAd = nativeAd;
            nativeAd = null;
        } else {
            returnAd = null;
            this.listener = listener;
        }
        return returnAd;
    }

    public boolean hasAd() {
        return nativeAd != null;
    }

    /**
     * if already loaded ,return
     */
    public void loadAd() {
        if (hasAd()) return;
        if (placementId == null) return;
        // Parameters are built lazily on the first load and then reused for every later request.
        if (requestParameters == null) {
            requestParameters = new RequestParameters.Builder()
                    .location(null)
                    .keywords(null)
                    .desiredAssets(desiredAssets)
                    .build();
        }
        // The renderer maps the title, text, main image, icon, call-to-action and privacy icon
        // onto view ids in the mopub_native_ad layout.
        MoPubStaticNativeAdRenderer moPubCustomAdRenderer = new MoPubStaticNativeAdRenderer(
                new ViewBinder.Builder(R.layout.mopub_native_ad)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .mainImageId(R.id.native_main_image)
                        .iconImageId(R.id.native_icon_image)
                        .callToActionId(R.id.native_cta)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build());
        // The previous requester is destroyed before a new one takes its place, so a request still
        // pending on it is abandoned.
        if (mopubNative != null) {
            mopubNative.destroy();
        }
        mopubNative = new MoPubNative(context, placementId,
                new MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        Logger.log("MoPubNativeAdLoader", "loadAd MoPub onNativeFail errorCode = " + errorCode);
                        // The listener is cleared after one call so a later result cannot reach it
                        // again.
                        if (listener != null) {
                            listener.onAdFailed();
                            listener = null;
                        }
                        // Clearing the cache keeps hasAd false, so the next loadAd is free to try
                        // again.
                        nativeAd = null;
                    }

                    @Override
                    public void onNativeLoad(NativeAd nativeAd) {
                        Logger.log("MoPubNativeAdLoader", "loadAd MoPub onNativeLoad nativeAd = " + nativeAd);
                        // A waiting listener gets the ad directly and nothing is cached. Only with
                        // no listener is the ad stored, which makes hasAd true and blocks further
                        // loads until fetchCachedAd takes it.
                        if (listener != null) {
                            listener.onAdLoaded(nativeAd);
                            listener = null;
                        } else {
                            // The outer-class qualifier is needed because the callback parameter
                            // shadows the field.
                            MoPubNativeLoader.this.nativeAd = nativeAd;
                        }
                    }
                });
        mopubNative.registerAdRenderer(moPubCustomAdRenderer);
        mopubNative.makeRequest(requestParameters);
        Logger.log("MoPubNativeAdLoader", "loadAd MoPub");
    }

    public interface Listener {
        void onAdLoaded(NativeAd nativeAd);

        void onAdFailed();
    }
}
