/*
 * Stand-in for MoPub's NativeAd: a plain ad whose texts are its ad unit id and which has no
 * images, rendered into the app's layout through its ViewBinder.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAd {
    private final String adUnitId;
    private final ViewBinder viewBinder;

    NativeAd(String adUnitId, ViewBinder viewBinder) {
        this.adUnitId = adUnitId;
        this.viewBinder = viewBinder;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    public void prepare(View view) {
    }

    public void renderAdView(View view) {
        for (int id : new int[]{viewBinder.titleId, viewBinder.textId, viewBinder.callToActionId}) {
            View text = view.findViewById(id);
            if (text instanceof TextView) {
                ((TextView) text).setText(adUnitId);
            }
        }
    }
}
