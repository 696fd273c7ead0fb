/*
 * Represents one system-wide cache entry whose size, label, icon and application info are all
 * supplied at construction rather than gathered here. getSize, getIcon and getLabel return those
 * stored values, and isPersistent reports true. Deleting removes no files directly: it calls a
 * PackageManager method through reflection and passes an observer whose callback does nothing, so
 * the outcome goes unreported.
 */
package com.smart.clean.mod.jk.type;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.smart.utils.log.Logger;

import java.lang.reflect.Method;

/**
 * 系统缓存
 */
public class SystemCache extends AppCache {

    public SystemCache(Context context, String packageName, String label, long size, Drawable icon,
                       ApplicationInfo appInfo) {
        super(context, label, packageName, 0, false);
        setAppInfo(appInfo);
        this.size = size;
        this.icon = icon;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void delete() {
        try {
            PackageManager pm = context.getPackageManager();
            // Hidden API: asks the system to free as much cache storage as possible
            Method freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify",
                                                                  new Class[] { long.class,
                                                                                IPackageDataObserver.class });
            // The observer's callback body is empty, so delete neither learns nor passes on which
            // package was cleared or whether it succeeded.
            freeStorageAndNotify.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                }
            });
        } catch (Exception e) {
            // Any failure, such as the method not existing on the running platform, is swallowed
            // after printing the trace, so delete never throws.
            e.printStackTrace();
        }
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    public void logDetails() {
        Logger.log("SystemCache", "System cache: " + label + ", size:" + size);
    }
}
