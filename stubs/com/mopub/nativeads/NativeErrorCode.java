/*
 * Stand-in for MoPub's NativeErrorCode (the one reason the stand-in fails a load for).
 */
package com.mopub.nativeads;

public enum NativeErrorCode {
    EMPTY_AD_RESPONSE
}
