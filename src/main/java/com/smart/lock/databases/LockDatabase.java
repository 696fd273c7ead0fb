package com.smart.lock.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The apps that app lock locks. An unlocked app (right pattern drawn) stays open until another app
 * comes to the front; then it is locked again.
 */
public class LockDatabase extends SQLiteOpenHelper {
    private final String ownPackage;

    public LockDatabase(Context context) {
        super(context, "app_lock.db", null, 1);
        ownPackage = context.getPackageName();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE locked_apps (package_name TEXT PRIMARY KEY, unlocked INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isLocked(String packageName) {
        return count("package_name = ?", packageName) > 0;
    }

    public void setLocked(String packageName, boolean locked) {
        if (locked) {
            ContentValues values = new ContentValues();
            values.put("package_name", packageName);
            getWritableDatabase().insertWithOnConflict("locked_apps", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            getWritableDatabase().delete("locked_apps", "package_name = ?", new String[]{packageName});
        }
    }

    /** Lets the app through until another app comes to the front. */
    public void markUnlocked(String packageName) {
        ContentValues values = new ContentValues();
        values.put("unlocked", 1);
        getWritableDatabase().update("locked_apps", values, "package_name = ?", new String[]{packageName});
    }

    /**
     * Whether the app now in front must show the unlock screen. Its coming to the front locks the
     * other apps again; this app's own screens (the unlock screen among them) and an unknown front
     * app ("") change nothing.
     */
    public boolean shouldLock(String foregroundPackage) {
        if (foregroundPackage == null || foregroundPackage.isEmpty() || foregroundPackage.equals(ownPackage)) {
            return false;
        }
        if (count("unlocked = 1 AND package_name != ?", foregroundPackage) > 0) {
            ContentValues values = new ContentValues();
            values.put("unlocked", 0);
            getWritableDatabase().update("locked_apps", values, "package_name != ?", new String[]{foregroundPackage});
        }
        return count("package_name = ? AND unlocked = 0", foregroundPackage) > 0;
    }

    private long count(String selection, String packageName) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "locked_apps", selection, new String[]{packageName});
    }
}
