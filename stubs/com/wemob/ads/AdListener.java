/*
 * Stand-in for Wemob's AdListener.
 */
package com.wemob.ads;

public interface AdListener {
    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(AdError error);

    void onAdLoaded(int count);

    void onAdShown();
}
