/*
 * Scans for three junk categories in one background pass and reports each as it finishes. Ad cache
 * entries from the junk database come first, then APK archives in the database's folder list, then
 * a DCIM thumbnail folder and .log/.tmp/.temp files under external storage. Each item found is
 * added to junks and passed to notifyJunkFound. Each category ends with notifyCategoryDone, and
 * the whole pass ends with notifyFinished. The set of installed package names is rebuilt before
 * the APK step, and checkApk uses it to flag archives of installed apps. isCancelled is checked
 * between items, and a cancelled pass still sends the remaining category and finish notifications.
 */
package com.smart.clean.mod.junk.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.CleanModel;
import com.smart.clean.mod.junk.db.JunkDbHelper;
import com.smart.clean.mod.jk.type.AdCache;
import com.smart.clean.mod.jk.type.BaseJunkInfo;
import com.smart.clean.mod.jk.type.GalleryThumbs;
import com.smart.clean.mod.jk.type.JunkItemSource;
import com.smart.clean.mod.jk.type.JunkType;
import com.smart.clean.mod.jk.type.ObsoleteApk;
import com.smart.clean.mod.jk.type.TempLogJunks;
import com.smart.utils.FileUtils;
import com.smart.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdCachesScanTask extends BaseJunkScanTask {
    /**
     * Installed package names, filled in doInBackground before any checkApk call.
     */
    private Set<String> apkPackages;
    /**
     * Read once when the class loads. Database paths are joined to it with no separator added, so
     * "/Download" becomes the root followed by "/Download".
     */
    private final static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Every item reported by this task, in the order it was found.
     */
    private List<BaseJunkInfo> junks = new ArrayList<>();

    public AdCachesScanTask(JunkScanListener listener, Context context, String profileId) {
        super(listener, context, profileId);
        apkPackages = new HashSet<>();
    }

    /**
     * Created on the first matching file only, so a category with no files adds no item.
     */
    private TempLogJunks tmpJunks;
    private TempLogJunks logJunks;

    /**
     * getPackageArchiveInfo returns null for a file it cannot parse, and that file is skipped.
     * Setting sourceDir and publicSourceDir to the archive path lets loadLabel read the label from
     * the uninstalled APK.
     */
    private void checkApk(PackageManager m, File file) {
        Logger.log("AdCachesScanTask", "checkApk " + file.getAbsolutePath());
        try {
            PackageInfo packageInfo = m.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_META_DATA);

            if (packageInfo != null) {
                final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                applicationInfo.sourceDir = file.getAbsolutePath();
                applicationInfo.publicSourceDir = file.getAbsolutePath();

                ObsoleteApk apk = new ObsoleteApk(
                        context,
                        applicationInfo.loadLabel(m).toString(),
                        packageInfo.packageName,
                        file.getAbsolutePath(),
                        apkPackages.contains(packageInfo.packageName),
                        applicationInfo
                );
                junks.add(apk);
                notifyJunkFound(apk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deepest directory level walked below the external storage root.
     */
    private final int maxDepth = 4;

    /**
     * The root is level 0, and subdirectories are entered only while level < maxDepth. Files are
     * therefore read at levels 0 to 4; for example, a .log file five directories below the root is
     * never seen.
     */
    private void scanDirectory(File parent, int level) {
        if (parent == null || !parent.exists() || level > maxDepth)
            return;
        // listFiles returns null for an unreadable directory; null and empty are both treated as
        // having nothing to scan.
        File[] children = parent.listFiles();
        if (children == null || children.length == 0)
        {
            Logger.log("AdCachesScanTask", "empty root = " + parent);
            return;
        }
        for (File child : children)
        {
            if (isCancelled())
                return;
            if (child.isFile())
            {
                String name = child.getName();
                // Every .log file goes into one combined logJunks item, and every .tmp or .temp
                // file goes into one tmpJunks item.
                if (name.endsWith(".log"))
                {
                    if (logJunks == null)
                    {
                        logJunks = new TempLogJunks(context, context.getString(R.string.log_clean), R.mipmap.ic_junk_log);
                    }
                    logJunks.addPath(child.getAbsolutePath());
                }
                else if (name.endsWith(".tmp") || name.endsWith(".temp"))
                {
                    if (tmpJunks == null)
                    {
                        tmpJunks = new TempLogJunks(context, context.getString(R.string.tmp_clean), R.mipmap.ic_junk_tmp);
                    }
                    tmpJunks.addPath(child.getAbsolutePath());
                }
            }
            else
            {
                if (level < maxDepth)
                {
                    scanDirectory(child, level + 1);
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        long bgn = System.currentTimeMillis();
        // Building the helper may unpack the junk database before the first query.
        JunkDbHelper helper = new JunkDbHelper(context);
        try
        {
            // queryAdCaches returns null when the table has no rows. The size call then throws,
            // and the outer catch skips straight to the category notification.
            Map<String, String> adCaches = helper.queryAdCaches();
            long cost = System.currentTimeMillis() - bgn;
            Logger.log("AdCachesScanTask", "read ad cache from db, cost:" + cost + "ms");
            Logger.log("AdCachesScanTask", "adCaches:" + adCaches.size());
            for (Map.Entry<String, String> entry : adCaches.entrySet()) {
                if (isCancelled())
                    break;
                try {
                    Logger.log("AdCachesScanTask", "path:" + entry.getValue() + ", name:" + entry.getKey());
                    // The map value (the name) is passed first and the key (the path) second.
                    AdCache junk = new AdCache(context, entry.getValue(), entry.getKey());
                    // Only caches with a positive size are reported.
                    if (junk.getSize() > 0) {
                        junks.add(junk);
                        notifyJunkFound(junk);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
        }

        notifyCategoryDone(JunkType.AD_CACHE);

        PackageManager packageManager = context.getPackageManager();
        // Rebuilt from CleanModel before the APK scan, so checkApk's installed flag uses the
        // current package list.
        apkPackages.clear();
        List<PackageInfo> infoList = CleanModel.getInstance().getInstalledPackages();
        for (PackageInfo packageInfo : infoList) {
            apkPackages.add(packageInfo.packageName);
        }
        bgn = System.currentTimeMillis();
        try
        {
            List<String> apkPathList = helper.queryApkPaths();
            long cost = System.currentTimeMillis() - bgn;
            Logger.log("AdCachesScanTask", "read apk from db, cost:" + cost + "ms");
            Logger.log("AdCachesScanTask", "apk list size:" + apkPathList.size());
            for (String apkPath : apkPathList) {
                if (isCancelled())
                    break;
                try {
                    Logger.log("AdCachesScanTask", "scan path: " + storageRoot + apkPath);
                    // Each database entry names a folder relative to the storage root. A missing
                    // path or a non-directory is skipped.
                    File parent = new File(storageRoot + apkPath);
                    if (!parent.exists() || !parent.isDirectory())
                        continue;
                    // A null listing makes the loop throw. The per-path catch then skips only that
                    // folder.
                    File[] children = parent.listFiles();
                    for (File child : children) {
                        if (isCancelled())
                            break;
                        Logger.log("AdCachesScanTask", "scan child: " + child.getAbsolutePath());
                        // Only regular files whose name ends in ".apk" are parsed.
                        if (!child.exists() || child.isDirectory() || !child.getName().endsWith(".apk"))
                            continue;
                        checkApk(packageManager, child);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
        }

        notifyCategoryDone(JunkType.OBSOLETE_APK);

        File photoDir = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
        // The thumbnail folder is reported as one item only if its total size is above zero.
        if (photoDir.exists() && FileUtils.getSize(photoDir.getPath()) > 0) {
            GalleryThumbs junk = new GalleryThumbs(context, "Thumbnails", photoDir.getAbsolutePath());
            junks.add(junk);
            notifyJunkFound(junk);
        }

        File externalStorage = Environment.getExternalStorageDirectory();
        if (externalStorage != null)
        {
            scanDirectory(externalStorage, 0);
        }

        // The tmp and log items are reported after the whole walk, so each already holds every
        // matching path.
        if (tmpJunks != null)
        {
            junks.add(tmpJunks);
            notifyJunkFound(tmpJunks);
        }
        if (logJunks != null)
        {
            junks.add(logJunks);
            notifyJunkFound(logJunks);
        }

        notifyCategoryDone(JunkType.TMP_LOG);

        // Logs each ad cache item after all three categories are done.
        for (JunkItemSource junk : junks) {
            if (junk instanceof AdCache) {
                AdCache adCache = (AdCache) junk;
                Logger.log("AdCachesScanTask", "name:" + adCache.getLabel() + ", size:" + adCache.getSize() + ", adC:" + adCache.isPreset());
            }
        }
        notifyFinished();
        return null;
    }
}
