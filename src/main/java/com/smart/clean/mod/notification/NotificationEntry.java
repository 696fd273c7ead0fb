/*
 * Mutable holder for one captured notification, keyed by id together with packageName; every field
 * except pendingIntent is saved to and loaded from the notifications table.
 */
package com.smart.clean.mod.notification;

import android.app.PendingIntent;

public class NotificationEntry {
    public int id;

    public String packageName;

    public String tag;

    public long postTime;

    public String title;

    public String content;

    public PendingIntent pendingIntent;

    public NotificationEntry(int id, String packageName, String tag, long postTime, String title, String content) {
        this.id = id;
        this.packageName = packageName;
        this.tag = tag;
        this.postTime = postTime;
        this.title = title;
        this.content = content;
    }
}
