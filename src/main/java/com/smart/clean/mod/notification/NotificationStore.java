/*
 * Reads and writes notifications rows through the shared NotificationDbHelper instance.
 * saveNotification and deleteNotification both ask hasNotification first: save then chooses
 * between an update and an insert, and delete skips the delete when no row is found. loadAll
 * rebuilds entries newest first from every row. pendingIntent is never written, so loaded entries
 * have it null.
 */
package com.smart.clean.mod.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

/**
 * Row access to the notifications table. Rows are keyed by NotificationEntry.id and packageName,
 * so entries from different packages that share an id keep their own rows.
 */
public class NotificationStore {

    private NotificationDbHelper helper;

    public NotificationStore(Context context) {
        // getInstance keeps the first helper it creates, so every store in the process shares one
        // database connection.
        helper = NotificationDbHelper.getInstance(context.getApplicationContext());
    }

    /**
     * The int id is placed directly in the SQL, while the package name is bound as an argument. A
     * null or closed cursor counts as a match, which sends saveNotification down the update path.
     */
    private boolean hasNotification(NotificationEntry entry) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from " + NotificationDbHelper.TABLE_NOTIFICATION + " where " + NotificationDbHelper.COLUMN_NOTIFICATION_ID + " = " + entry.id
                + " and " + NotificationDbHelper.COLUMN_NOTIFICATION_PKG + " = ?", new String[]{entry.packageName});
        boolean hasNoti = false;
        if (cursor == null || cursor.isClosed()) {
            //These code belows should not happen
            hasNoti = true;
        } else if (cursor.getCount() > 0) {
            hasNoti = true;
        }
        cursor.close();

        return hasNoti;
    }

    /**
     * An empty table gives an empty list, because moveToFirst returns false. The DESC order
     * matches NotificationModel's newest-first comparator.
     */
    public LinkedList<NotificationEntry> loadAll() {
        SQLiteDatabase db = helper.getReadableDatabase();
        LinkedList<NotificationEntry> result = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + NotificationDbHelper.TABLE_NOTIFICATION + " order by " + NotificationDbHelper.COLUMN_NOTIFICATION_POST_TIME + " DESC", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Column indexes are looked up again for every row.
                        int id = cursor.getInt(cursor.getColumnIndex(NotificationDbHelper.COLUMN_NOTIFICATION_ID));
                        long postTime = cursor.getLong(cursor.getColumnIndex(NotificationDbHelper.COLUMN_NOTIFICATION_POST_TIME));
                        String content = cursor.getString(cursor.getColumnIndex(NotificationDbHelper.COLUMN_NOTIFICATION_CONTENT));
                        String title = cursor.getString(cursor.getColumnIndex(NotificationDbHelper.COLUMN_NOTIFICATION_TITLE));
                        String packageName = cursor.getString(cursor.getColumnIndex(NotificationDbHelper.COLUMN_NOTIFICATION_PKG));
                        String tag = cursor.getString(cursor.getColumnIndex(NotificationDbHelper.COLUMN_NOTIFICATION_TAG));
                        result.add(new NotificationEntry(id, packageName, tag, postTime, title, content));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Throwable throwable) {
            // on failure the entries read so far are returned
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable throwable){
                //nothing
            }
        }

        return result;
    }

    /**
     * Upsert by id and package: an existing row is overwritten in full, otherwise a new row is
     * inserted.
     * Synchronized so the existence check and the write run together for this store instance.
     */
    public synchronized void saveNotification(NotificationEntry entry) {
        // Calls the synchronized hasNotification and updateNotification while already holding this
        // store's lock. Java locks are re-entrant, so this does not block.
        if (hasNotification(entry)) {
            updateNotification(entry);
        } else {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(NotificationDbHelper.COLUMN_NOTIFICATION_ID, entry.id);
            values.put(NotificationDbHelper.COLUMN_NOTIFICATION_TAG, entry.tag);
            values.put(NotificationDbHelper.COLUMN_NOTIFICATION_PKG, entry.packageName);
            values.put(NotificationDbHelper.COLUMN_NOTIFICATION_TITLE, entry.title);
            values.put(NotificationDbHelper.COLUMN_NOTIFICATION_CONTENT, entry.content);
            values.put(NotificationDbHelper.COLUMN_NOTIFICATION_POST_TIME, entry.postTime);
            db.insert(NotificationDbHelper.TABLE_NOTIFICATION, null, values);
        }
    }

    /**
     * Writes id and package along with the other columns. They equal the WHERE values, so the key
     * of a matched row stays the same.
     */
    public synchronized void updateNotification(NotificationEntry entry) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NotificationDbHelper.COLUMN_NOTIFICATION_ID, entry.id);
        values.put(NotificationDbHelper.COLUMN_NOTIFICATION_TAG, entry.tag);
        values.put(NotificationDbHelper.COLUMN_NOTIFICATION_PKG, entry.packageName);
        values.put(NotificationDbHelper.COLUMN_NOTIFICATION_TITLE, entry.title);
        values.put(NotificationDbHelper.COLUMN_NOTIFICATION_CONTENT, entry.content);
        values.put(NotificationDbHelper.COLUMN_NOTIFICATION_POST_TIME, entry.postTime);

        // Matches on id and package. If no row matches, nothing changes and no row is created.
        db.update(NotificationDbHelper.TABLE_NOTIFICATION, values, NotificationDbHelper.COLUMN_NOTIFICATION_ID + "=" + entry.id
                + " and " + NotificationDbHelper.COLUMN_NOTIFICATION_PKG + " = ?", new String[]{entry.packageName});
    }

    /**
     * Not synchronized, unlike save and update. Since id and package form the primary key, at most
     * one row is removed.
     */
    public void deleteNotification(NotificationEntry entry) {
        if (hasNotification(entry)) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(NotificationDbHelper.TABLE_NOTIFICATION, NotificationDbHelper.COLUMN_NOTIFICATION_ID + " = ? and "
                    + NotificationDbHelper.COLUMN_NOTIFICATION_PKG + " = ?", new String[]{String.valueOf(entry.id), entry.packageName});
        }
    }
}
