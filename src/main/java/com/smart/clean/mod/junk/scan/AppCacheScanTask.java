/*
 * Finds app cache junk in three ways and reports it through the listener. On API 23 and later, one
 * SystemCache23 item gathers other apps' "cache" folders under the shared external cache root. The
 * junk database then supplies AppCache entries for installed packages. The remaining non-system
 * packages get size stats from PackageManager's hidden getPackageSizeInfo. Those stats arrive
 * asynchronously through PackageSizeObserver, which adds SystemCache items and counts completions
 * in onStatReceived. reportResults sends the category and finish notifications only once both the
 * database step (cacheQueryDone) and all stats (statsDone) are complete.
 */
package com.smart.clean.mod.junk.scan;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.text.TextUtils;

import com.smart.clean.mod.CleanModel;
import com.smart.clean.mod.junk.db.JunkDbHelper;
import com.smart.clean.mod.jk.type.AppCache;
import com.smart.clean.mod.jk.type.BaseJunkInfo;
import com.smart.clean.mod.jk.type.JunkType;
import com.smart.clean.mod.jk.type.SystemCache;
import com.smart.clean.mod.jk.type.SystemCache23;
import com.smart.clean.mod.jk.type.JunkItemSource;
import com.smart.utils.log.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppCacheScanTask extends BaseJunkScanTask {

    public AppCacheScanTask(JunkScanListener listener, Context context, String profileId) {
        super(listener, context, profileId);
    }

    /**
     * Written by doInBackground and by observer callbacks. The callbacks add under the task's
     * monitor.
     */
    private List<BaseJunkInfo> junks = new ArrayList<>();

    /**
     * Completion goes through reportResults from either doInBackground or the last callback, and
     * postResult does nothing here.
     */
    @Override
    protected void postResult(Object obj) {
    }

    /**
     * Cuts the app's external cache path just before its package name; for example,
     * ".../Android/data/<pkg>/cache" gives ".../Android/data/". Returns "" when there is no
     * external cache directory.
     */
    public static String getCacheRootPath(Context context) {
        File file = context.getExternalCacheDir();
        String path = file != null ? file.getAbsolutePath() : null;
        return TextUtils.isEmpty(path)
                ? ""
                : path.substring(0, path.indexOf(context.getPackageName()));
    }

    /**
     * True only for an AppCache with this package name. The combined SystemCache23 item is skipped
     * before the AppCache test because it covers many packages.
     */
    private boolean hasAppCache(String pkg) {
        for (BaseJunkInfo info : junks) {
            if (info instanceof SystemCache23)
                continue;
            if (info instanceof AppCache) {
                if (((AppCache) info).packageName.equals(pkg))
                    return true;
            }
        }
        return false;
    }

    /**
     * Number of size requests to wait for, and the number answered so far; both are read and
     * changed in onStatReceived.
     */
    private int totalCount;
    private int completedCount;
    private boolean statsDone = false;
    private boolean cacheQueryDone = false;

    // Reports the category only after both the database lookup and all size queries have finished.
    private void reportResults() {
        if (statsDone && cacheQueryDone) {
            notifyCategoryDone(JunkType.APP_CACHE);
            if (junks != null && !junks.isEmpty()) {
                for (JunkItemSource junk : junks) {
                    Logger.log("AppCacheScanTask", "name:" + junk.getLabel() + ", size:" + junk.getSize());
                }
            }
            notifyFinished();
        }
    }

    /**
     * Synchronized because it is called from observer callbacks and from the request loop's error
     * path. After the increment, the call that makes completedCount equal totalCount (the third of
     * three, say) sets statsDone and reports.
     */
    private synchronized void onStatReceived() {
        Logger.log("AppCacheScanTask", "onGetPackageStat completedCount:" + completedCount + ", totalCount:" + totalCount);
        completedCount++;
        if (totalCount == completedCount) {
            statsDone = true;
            reportResults();
        }
    }

    PackageManager packageManager;

    /**
     * Looks up the PackageManager on first use. It stays null if context is null.
     */
    PackageManager getPackageManager() {
        if (packageManager == null && context != null)
            packageManager = context.getPackageManager();
        return packageManager;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Build.VERSION_CODES.M is API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null) {
                String cacheRootPath = getCacheRootPath(context);
                // An empty root path makes listFiles return null, so this block adds nothing.
                File cacheRoot = new File(cacheRootPath);
                File[] children = cacheRoot.listFiles();
                if (children != null && children.length > 0) {
                    SystemCache23 systemCache = new SystemCache23(context);
                    for (File child : children) {
                        if (isCancelled())
                            break;
                        // Skips this app's own folder.
                        if (child.getAbsolutePath().contains(context.getPackageName()))
                            continue;
                        File childCache = new File(child, "cache");
                        if (childCache.exists()) {
                            systemCache.resolvePath(childCache.getAbsolutePath());
                        }
                    }
                    // Added once the root listing has any entries, even when no child had a
                    // "cache" folder.
                    junks.add(systemCache);
                    notifyJunkFound(systemCache);
                    systemCache.logDetails();
                }
            }
        }

        long bgn = System.currentTimeMillis();
        List<PackageInfo> infoList = CleanModel.getInstance().getInstalledPackages();
        JunkDbHelper helper = new JunkDbHelper(context);
        Map<String, AppCache> appCaches = helper.queryAppCaches(infoList);
        long cost = System.currentTimeMillis() - bgn;
        Logger.log("AppCacheScanTask", "read app cache from db, cost:" + cost + "ms");
        for (PackageInfo packageInfo : infoList) {
            if (isCancelled())
                break;
            AppCache junk = appCaches != null ? appCaches.get(packageInfo.packageName) : null;
            // Only database entries whose cache size is positive are reported, with the
            // ApplicationInfo attached when the package can be resolved.
            if (junk != null && junk.getSize() > 0) {
                try {
                    if (getPackageManager() != null) {
                        junk.setAppInfo(getPackageManager().getApplicationInfo(junk.packageName, 0));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                junks.add(junk);
                notifyJunkFound(junk);
            }
        }
        // Set before any size request, so the last callback's reportResults call can pass both
        // checks.
        cacheQueryDone = true;

        // Drops this app, the listed system and vendor prefixes, com.svox.pico and packages
        // already reported from the database, so no package is counted twice.
        List<PackageInfo> filtered = new ArrayList<>();
        for (PackageInfo packageInfo : infoList) {
            if (packageInfo.packageName.equals(context.getPackageName()))
                continue;
            if (packageInfo.packageName.startsWith("com.android."))
                continue;
            if (packageInfo.packageName.startsWith("com.qualcomm."))
                continue;
            if (packageInfo.packageName.startsWith("com.oppo."))
                continue;
            if (packageInfo.packageName.startsWith("com.huawei."))
                continue;
            if (packageInfo.packageName.startsWith("com.htc."))
                continue;
            if (packageInfo.packageName.equals("com.svox.pico"))
                continue;
            if (packageInfo.packageName.startsWith("com.sec."))
                continue;
            if (packageInfo.packageName.startsWith("com.miui."))
                continue;
            if (packageInfo.packageName.startsWith("com.yulong."))
                continue;
            if (packageInfo.packageName.startsWith("com.google.android."))
                continue;
            if (hasAppCache(packageInfo.packageName))
                continue;
            filtered.add(packageInfo);
        }
        // Set before the first request, so an early callback cannot match a zero or stale total
        // and finish too soon.
        totalCount = filtered.size();
        completedCount = 0;
        for (PackageInfo packageInfo : filtered) {
            if (isCancelled())
                break;
            Logger.log("AppCacheScanTask", "pkgName:" + packageInfo.packageName);
            requestPackageSize(packageInfo.packageName, new PackageSizeObserver(packageInfo, getPackageManager()));
        }

        // With nothing to ask for, no callback completes the count; otherwise the last one reports.
        if (totalCount == 0) {
            statsDone = true;
            reportResults();
        }
        return null;
    }

    /**
     * Receives one package's size stats and adds a SystemCache item when its cache has bytes in
     * it.
     */
    private class PackageSizeObserver extends IPackageStatsObserver.Stub {
        PackageInfo packageInfo;
        private PackageManager packageManager;

        PackageSizeObserver(PackageInfo info, PackageManager m) {
            packageInfo = info;
            packageManager = m;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            Logger.log("AppCacheScanTask", "packageStats pkg:" + packageInfo.packageName + ", succeeded:" + succeeded);
            if (succeeded) {
                long memCacheSize = pStats.cacheSize;
                long extCacheSize = pStats.externalCacheSize;
                // Internal and external cache sizes are summed; for example, 2 MB plus 3 MB gives
                // one 5 MB item.
                long cacheSize = memCacheSize + extCacheSize;

                Logger.log("AppCacheScanTask", "packageStats pkg:" + pStats.packageName
                        + ", c size:" + pStats.cacheSize
                        + ", ext csize:" + pStats.externalCacheSize);
                // A package with zero cache, or a failed query, adds no item but is still counted
                // below.
                if (cacheSize > 0 && packageManager != null) {
                    SystemCache junk = new SystemCache(
                            context,
                            packageInfo.applicationInfo.loadLabel(packageManager).toString(),
                            pStats.packageName,
                            cacheSize,
                            null,
                            packageInfo.applicationInfo
                    );
                    // Locks the same monitor as onStatReceived, since callbacks can arrive on
                    // other threads while junks is being read.
                    synchronized (AppCacheScanTask.this) {
                        junks.add(junk);
                    }
                    notifyJunkFound(junk);
                    junk.logDetails();
                }
            }
            // Counts this request whether or not it succeeded.
            onStatReceived();
        }
    }

    /**
     * Errors are printed and counted as a received stat, since the observer then receives no
     * callback (the hidden API throws from API 26 on).
     */
    public void requestPackageSize(String packageName, IPackageStatsObserver.Stub statsObserver) {
        try {
            Logger.log("AppCacheScanTask", "getPackageInfo packageName:" + packageName);
            // A null manager makes the next call throw, which the catch counts as one received
            // stat.
            PackageManager packageManager = getPackageManager();
            // getPackageSizeInfo is a hidden API, so it is called through reflection.
            Method getPackageSizeInfoMethod = packageManager.getClass().getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            // The call returns without the result, which arrives later in the observer's
            // onGetStatsCompleted.
            getPackageSizeInfoMethod.invoke(packageManager, packageName, statsObserver);
        } catch (Exception e) {
            e.printStackTrace();
            onStatReceived();
        }
    }
}
