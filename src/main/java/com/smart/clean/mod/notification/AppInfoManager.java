/*
 * Keeps a stored white-list flag for each installed package, as SCNotificationAppInfo rows saved
 * through LitePal. The constructor reads the white list from a string-array resource.
 * saveInstalledApps turns a list of ResolveInfo results into records and saves them in one batch.
 * The other methods read the rows back sorted, change or test one package's flag, or delete rows,
 * always matching on package name.
 */
package com.smart.clean.mod.notification;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.bubble.shooter.casual.game.booster.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.crud.DataSupport;

public class AppInfoManager {

    List<String> whiteList = new ArrayList<>();
    private PackageManager packageManager;
    private Context context;
    /**
     * Puts white-listed apps first. Non-white apps are ordered by case-sensitive String.compareTo
     * on app name, so "Zebra" sorts before "apple". A pair of white apps, or a pair with a null
     * argument or null name, compares equal, and because Collections.sort is stable such pairs
     * keep their stored order.
     */
    private Comparator appComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            if (first == null || second == null) return 0;
            SCNotificationAppInfo info1 = (SCNotificationAppInfo) first;
            SCNotificationAppInfo info2 = (SCNotificationAppInfo) second;

            if (info1.isWhite() && !info2.isWhite()) return -1;

            if (!info1.isWhite() && info2.isWhite()) return 1;

            if (!info1.isWhite() && !info2.isWhite() && info1.getAppName() != null && info2.getAppName() != null) {
                return info1.getAppName().compareTo(info2.getAppName());
            }

            return 0;
        }
    };

    public AppInfoManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        String[] whiteList = context.getResources().getStringArray(R.array.notification_white_list);
        Collections.addAll(this.whiteList, whiteList);
    }

    private boolean isInWhiteList(String packageName) {
        return whiteList.contains(packageName);
    }

    /**
     * Keeps the first record seen for each package name. The result comes out in HashMap iteration
     * order, not input order.
     */
    private List<SCNotificationAppInfo> dedupeByPackage(List<SCNotificationAppInfo> list) {
        HashMap<String, SCNotificationAppInfo> map = new HashMap<>();
        for (SCNotificationAppInfo info : list) {
            if (!map.containsKey(info.getPackageName())) {
                map.put(info.getPackageName(), info);
            }
        }
        List<SCNotificationAppInfo> result = new ArrayList<>();
        Set<Map.Entry<String, SCNotificationAppInfo>> entries = map.entrySet();
        for (Map.Entry<String, SCNotificationAppInfo> entry : entries) {
            result.add(entry.getValue());
        }

        return result;
    }

    public List<SCNotificationAppInfo> getAllAppInfos() {
        List<SCNotificationAppInfo> appInfos = DataSupport.findAll(SCNotificationAppInfo.class);

        if (appInfos != null && appComparator != null) {
            Collections.sort(appInfos, appComparator);
        }

        return appInfos;
    }

    /**
     * Sets the flag on every stored row with this package name. If no row exists, nothing is
     * created. The strings "isWhite" and "packageName" are SCNotificationAppInfo field names.
     */
    public void updateWhiteState(String pkg, boolean isWhite) {
        ContentValues values = new ContentValues();
        values.put("isWhite", isWhite);
        DataSupport.updateAll(SCNotificationAppInfo.class, values, "packageName = ?", pkg);
    }

    /**
     * Rows are saved only at the end, so if any lookup throws NameNotFoundException, nothing from
     * this call is stored. The lookup runs before the exclusion check, so excluded packages must
     * resolve too.
     */
    public synchronized void saveInstalledApps(List<ResolveInfo> infos) throws PackageManager.NameNotFoundException {
        List<SCNotificationAppInfo> appInfos = new ArrayList<>();
        for (ResolveInfo info : infos) {
            boolean inWhiteList = isInWhiteList(info.activityInfo.packageName);
            SCNotificationAppInfo scAppInfo = new SCNotificationAppInfo(info.activityInfo.packageName, inWhiteList);
            ApplicationInfo appInfo = packageManager.getApplicationInfo(scAppInfo.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            String name = packageManager.getApplicationLabel(appInfo).toString();

            // This app, the settings app and the Google search app are never recorded.
            if (scAppInfo.getPackageName().equals(context.getPackageName()) ||
                    scAppInfo.getPackageName().equals("com.android.settings") ||
                    scAppInfo.getPackageName().equals("com.google.android.googlequicksearchbox")) {
                continue;
            }

            if (inWhiteList) {
                scAppInfo.setIsWhite(true);
            } else {
                scAppInfo.setIsWhite(false);
            }

            scAppInfo.setAppName(name);

            appInfos.add(scAppInfo);
        }

        // Without this, a package reached by several ResolveInfo entries would be saved once per
        // entry.
        appInfos = dedupeByPackage(appInfos);

        DataSupport.saveAll(appInfos);
    }

    /**
     * Returns true if any stored row for the package is white, and false when no row matches.
     */
    public boolean isWhite(String pkg) {
        List<SCNotificationAppInfo> list = DataSupport.where("packageName = ?", pkg).find(SCNotificationAppInfo.class);
        for (Iterator<SCNotificationAppInfo> iterator = list.iterator(); iterator.hasNext(); ) {
            SCNotificationAppInfo sc = iterator.next();
            if (sc.isWhite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on package name, so all stored rows for each target's package are deleted, not only
     * the row behind that object.
     */
    public synchronized void deleteAppInfos(List<SCNotificationAppInfo> targets) {
        for (Iterator<SCNotificationAppInfo> iter = targets.iterator(); iter.hasNext(); ) {
            SCNotificationAppInfo info = iter.next();
            DataSupport.deleteAll(SCNotificationAppInfo.class, "packageName = ?", info.getPackageName());
        }
    }

}
