package com.smart.clean.mod.notification;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Owns the SQLite file holding captured notifications: one table, keyed by notification id and
 * package.
 */
public class NotificationDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NOTIFICATION = "notifications";
    public static final String COLUMN_NOTIFICATION_ID = BaseColumns._ID;
    public static final String COLUMN_NOTIFICATION_PKG = "notification_package";
    public static final String COLUMN_NOTIFICATION_TAG = "notification_tag";
    public static final String COLUMN_NOTIFICATION_POST_TIME = "post_time";
    public static final String COLUMN_NOTIFICATION_TITLE = "notification_title";
    public static final String COLUMN_NOTIFICATION_CONTENT = "notification_content";
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "notifications.db";
    private static NotificationDbHelper instance;

    public NotificationDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls still create just one helper.
     */
    public static final synchronized NotificationDbHelper getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (instance == null) {
            instance = new NotificationDbHelper(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder s = new StringBuilder();
        s.append("create table ").append(TABLE_NOTIFICATION).append("(");
        // _id and the package are the primary key, so inserting a pair that already exists is
        // rejected. NotificationStore therefore checks for the pair before inserting.
        s.append(COLUMN_NOTIFICATION_ID).append(" integer, ").append(COLUMN_NOTIFICATION_PKG).append(" text, ");
        // The declared type "long" gets numeric affinity in SQLite. Stored times stay integers and
        // sort numerically in loadAll.
        s.append(COLUMN_NOTIFICATION_TAG).append(" text, ").append(COLUMN_NOTIFICATION_POST_TIME).append(" long, ");
        s.append(COLUMN_NOTIFICATION_TITLE).append(" text, ").append(COLUMN_NOTIFICATION_CONTENT).append(" text, ");
        s.append("primary key (").append(COLUMN_NOTIFICATION_ID).append(", ").append(COLUMN_NOTIFICATION_PKG).append("))");

        db.execSQL(s.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops every stored notification instead of migrating it.
        db.execSQL("drop table if exists " + TABLE_NOTIFICATION);
        onCreate(db);
    }
}
