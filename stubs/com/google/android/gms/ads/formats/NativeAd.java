/*
 * Stand-in for Google Mobile Ads' formats.NativeAd, the base of the native advanced formats.
 */
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
