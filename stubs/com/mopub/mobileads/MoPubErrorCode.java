/*
 * Stand-in for MoPub's MoPubErrorCode (the one reason the stand-in fails a load for).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
