/*
 * Stand-in for Facebook Audience Network's AdSettings: keeps the test devices, which change nothing
 * in the stand-in.
 */
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
