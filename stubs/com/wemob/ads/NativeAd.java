/*
 * Stand-in for Wemob's NativeAd: no network call. loadAd answers on the main thread with a plain
 * ad whose texts are its placement id and which has no images; an empty placement id fails through
 * onAdFailedToLoad. Registered views report clicks.
 */
package com.wemob.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(placementId);
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded(1);
                } else {
                    listener.onAdFailedToLoad(new AdError("empty placement id"));
                }
            }
        });
    }

    public String getAdTitle() {
        return loaded ? placementId : null;
    }

    public String getAdSubtitle() {
        return getAdTitle();
    }

    public String getAdBody() {
        return getAdTitle();
    }

    public String getCoverUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            if (clickable == null) {
                continue;
            }
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
        }
    }
}
