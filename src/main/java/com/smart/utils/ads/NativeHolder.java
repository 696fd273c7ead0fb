/*
 * Wraps a native ad object from one of several ad networks together with a type tag and a
 * priority, so mixed ads can be stored the same way. destroy picks the cast and the teardown call
 * from the type string. Types it does not recognise are only logged.
 */
package com.smart.utils.ads;

import com.appnext.nativeads.NativeAd;
import com.smart.utils.log.Logger;

public class NativeHolder {
    public String type;//fb  admob  adx  admob_banner
    /**
     * Held as Object; its real class must match the type tag, or destroy throws
     * ClassCastException.
     */
    public Object ad;
    public int priority;

    public NativeHolder(String type, Object ad, int priority) {
        this.type = type;
        this.ad = ad;
        this.priority = priority;
    }

    public void destroy() {
        // type is compared with equals on the field itself, so a null type throws
        // NullPointerException here.
        if (type.equals("fb")) {
            ((com.facebook.ads.NativeAd) ad).unregisterView();
            ((com.facebook.ads.NativeAd) ad).destroy();
        } else if (type.equals("admob")) {
            ((com.google.android.gms.ads.NativeExpressAdView) ad).destroy();
        } else if (type.equals("adx")) {
            ((com.google.android.gms.ads.NativeExpressAdView) ad).destroy();
        } else if (type.equals("admob_banner")) {
            ((com.google.android.gms.ads.AdView) ad).destroy();
        } else if (type.equals("appnext")) {
            ((NativeAd) ad).destroy();
        } else if (type.equals("aan")) {
            // For "aan" the class is checked with instanceof because two ad classes share that
            // tag; an object of any other class is left as it is.
            if (ad instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                ((com.google.android.gms.ads.formats.NativeContentAd) ad).destroy();
            } else if (ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                ((com.google.android.gms.ads.formats.NativeAppInstallAd) ad).destroy();
            }
        }
        Logger.log("NativeHolder", "onDestroy");
    }
}
