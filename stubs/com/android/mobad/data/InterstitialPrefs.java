/*
 * Stand-in for the ad SDK's com.android.mobad.data.InterstitialPrefs: remembers whether an
 * out-of-app interstitial is on screen.
 */
package com.android.mobad.data;

public class InterstitialPrefs {
    private static final InterstitialPrefs instance = new InterstitialPrefs();

    private boolean outerAdsShowing;

    public static InterstitialPrefs getInstance() {
        return instance;
    }

    public void setOuterAdsShowing(boolean showing) {
        outerAdsShowing = showing;
    }
}
