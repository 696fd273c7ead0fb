/*
 * Stand-in for Facebook Audience Network's Ad (com.facebook.ads.Ad): a plain ad with no network
 * call. Only the members the app calls.
 */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
