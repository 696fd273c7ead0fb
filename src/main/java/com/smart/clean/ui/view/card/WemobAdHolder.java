/*
 * Ad row for Wemob native ads that adds click registration to the views found by BaseAdHolder.
 */
package com.smart.clean.ui.view.card;

import android.view.View;

import com.wemob.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class WemobAdHolder extends BaseAdHolder {
    public WemobAdHolder(View itemView) {
        super(itemView);
    }

    /**
     * With creativeEnabled, it registers the root view together with the title, image cover, icon,
     * detail text and button. Otherwise it registers only the action button.
     */
    public void registerClickables(NativeAd nativeAd, boolean creativeEnabled) {

        if (creativeEnabled && itemView != null) {
            List<View> clickables = new ArrayList<View>();
            clickables.add(title);
            clickables.add(imageCover);
            clickables.add(icon);
            clickables.add(detail);
            clickables.add(actionButton);
            nativeAd.registerViewForInteraction(itemView, clickables);
        } else {
            nativeAd.registerViewForInteraction(actionButton);
        }
    }
}
