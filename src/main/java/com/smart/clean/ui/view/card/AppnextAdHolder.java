/*
 * Ad row for Appnext native ads that adds a rating text, a media view and the NativeAdView wrapper
 * to the shared ad views of BaseAdHolder. registerClickables decides which of those views the ad
 * treats as clickable.
 */
package com.smart.clean.ui.view.card;

import android.view.View;
import android.widget.TextView;

import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdView;
import com.bubble.shooter.casual.game.booster.R;

import java.util.ArrayList;
import java.util.List;

public class AppnextAdHolder extends BaseAdHolder {

    public TextView rating;
    public MediaView mediaCover;
    public NativeAdView adView;

    public AppnextAdHolder(View itemView) {
        super(itemView);

        adView = (NativeAdView) itemView.findViewById(R.id.ad_view);
        rating = (TextView) itemView.findViewById(R.id.rating);
        mediaCover = (MediaView) itemView.findViewById(R.id.media_cover);

    }

    /**
     * With creativeEnabled, it registers the title, any image or media cover present, the icon,
     * the detail text and the button. Otherwise it registers only the action button. A null ad
     * registers nothing in either case.
     */
    public void registerClickables(NativeAd nativeAd, boolean creativeEnabled) {

        if (creativeEnabled && itemView != null && nativeAd != null) {
            List<View> clickables = new ArrayList<View>();
            clickables.add(title);

            if (imageCover != null) {
                clickables.add(imageCover);
            }
            if (mediaCover != null) {
                clickables.add(mediaCover);
            }
            clickables.add(icon);
            clickables.add(detail);
            clickables.add(actionButton);

            nativeAd.registerClickableViews(clickables);
        } else if (nativeAd != null) {
            nativeAd.registerClickableViews(actionButton);
        }

    }
}
