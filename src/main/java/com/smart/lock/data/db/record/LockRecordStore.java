package com.smart.lock.data.db.record;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.smart.lock.databases.bean.CommLockInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The apps that app lock can lock, kept in memory: loadRecords fills it in the background with the
 * installed apps that have a launcher entry, this app aside; refresh reads them at once.
 */
public class LockRecordStore {
    private static LockRecordStore instance;
    private final Context context;
    private volatile List<CommLockInfo> records = new ArrayList<>();

    private LockRecordStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LockRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new LockRecordStore(context);
        }
        return instance;
    }

    public List<CommLockInfo> getRecords() {
        return records;
    }

    public void loadRecords() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }).start();
    }

    /** Reads the apps again, on the calling thread, and returns them. */
    public List<CommLockInfo> refresh() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> packages = new LinkedHashSet<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            packages.add(info.activityInfo.packageName);
        }
        packages.remove(context.getPackageName());
        List<CommLockInfo> loaded = new ArrayList<>();
        for (String packageName : packages) {
            loaded.add(new CommLockInfo(packageName));
        }
        records = loaded;
        return loaded;
    }
}
