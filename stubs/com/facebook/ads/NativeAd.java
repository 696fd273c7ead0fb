/*
 * Stand-in for Facebook Audience Network's NativeAd: no network call. A load answers on the main
 * thread with a plain ad whose texts are its placement id and which has no images; an empty
 * placement id fails through onError. Registered views report clicks to the listener.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class NativeAd implements Ad {
    /**
     * Only IMAGE here; the Audience Network enum also has NONE, ICON, VIDEO and ALL.
     */
    public enum MediaCacheFlag {
        IMAGE
    }

    /** An ad image; the stand-in's ads have none. */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(EnumSet<MediaCacheFlag> mediaCacheFlags) {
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
                    listener.onError(NativeAd.this, new AdError(AdError.INTERNAL_ERROR_CODE, "empty placement id"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return loaded ? placementId : null;
    }

    /**
     * Subtitle, body, social context and call to action all repeat the title, which is null until
     * a load succeeds; the SDK gives each its own text.
     */
    public String getAdSubtitle() {
        return getAdTitle();
    }

    public String getAdBody() {
        return getAdTitle();
    }

    public String getAdSocialContext() {
        return getAdTitle();
    }

    public String getAdCallToAction() {
        return getAdTitle();
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /** Shows nothing for a missing image. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /**
     * No onLoggingImpression is ever sent here, while the SDK logs one once the registered view is
     * shown.
     */
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View clickable : clickableViews) {
            if (clickable == null) {
                continue;
            }
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
            registeredViews.add(clickable);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        listener = null;
        loaded = false;
    }
}
