/*
 * Stand-in for Wemob's AdError: why a stand-in load failed.
 */
package com.wemob.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
