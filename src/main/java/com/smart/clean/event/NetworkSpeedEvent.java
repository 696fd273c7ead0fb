/*
 * Carries two speed texts plus one combined label, built once when the event is made.
 */
package com.smart.clean.event;

/**
 * New upload and download speed texts.
 */
public class NetworkSpeedEvent {
    public String upload;
    public String download;
    public String speed;

    public NetworkSpeedEvent(String upload, String download) {
        this.upload = upload;
        this.download = download;
        // Joined here only, e.g. "1 KB/s" and "2 KB/s" give "1 KB/s / 2 KB/s".
        this.speed = upload + " / " + download;
    }
}
