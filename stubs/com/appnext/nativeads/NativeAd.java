/*
 * Stand-in for Appnext's NativeAd: no network call. loadAd answers on the main thread with a plain
 * ad whose texts are its placement id and which has no images; an empty placement id fails through
 * onError. Setting its NativeAdView counts an impression; registered views report clicks.
 */
package com.appnext.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.appnext.core.AppnextError;

import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void setPrivacyPolicyColor(int color) {
    }

    public void loadAd(NativeAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(placementId);
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, new AppnextError(AppnextError.NO_ADS));
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return placementId;
    }

    public String getAdDescription() {
        return placementId;
    }

    /** The stand-in's ads are not rated. */
    public String getStoreRating() {
        return "";
    }

    public String getIconURL() {
        return null;
    }

    public String getWideImageURL() {
        return null;
    }

    /** Shows nothing for a missing image. */
    public void downloadAndDisplayImage(ImageView imageView, String url) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setNativeAdView(NativeAdView nativeAdView) {
        if (listener != null) {
            listener.adImpression(this);
        }
    }

    public void registerClickableViews(View view) {
        registerClickableViews(Collections.singletonList(view));
    }

    public void registerClickableViews(List<View> views) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
