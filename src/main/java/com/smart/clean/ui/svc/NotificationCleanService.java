/*
 * Runs on the IntentService worker thread each time it is started, querying every
 * launcher-category activity and syncing the AppInfoManager store with the result. The first run,
 * detected through the white-box flag in AppSettings, stores every launcher entry. Later runs add
 * entries whose package is missing from the store and delete stored apps whose package no longer
 * has a launcher activity.
 */
package com.smart.clean.ui.svc;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.smart.clean.mod.notification.AppInfoManager;
import com.smart.clean.mod.notification.SCNotificationAppInfo;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the stored list of launcher apps in step with the apps currently installed.
 */
public class NotificationCleanService extends IntentService {

    /**
     * Created in onCreate and created again in onHandleIntent if still null.
     */
    private PackageManager packageManager;
    private AppInfoManager appStore;

    public NotificationCleanService() {
        super("NotificationCleanService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        packageManager = getPackageManager();
        appStore = new AppInfoManager(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        if (packageManager == null) {
            packageManager = getPackageManager();
        }


        if (appStore == null) {
            appStore = new AppInfoManager(this);
        }


        // The flag chooses between a full first save and an incremental sync.
        boolean isInitWL = new AppSettings(this).isWhiteBoxDbInit();

        if (packageManager != null && appStore != null) {

            List<ResolveInfo> appLauncherItems = null;
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            try {
                // If the query throws, the run ends without touching the store or the flag.
                appLauncherItems = packageManager.queryIntentActivities(launcherIntent, 0);
            } catch (Exception e) {
                Logger.info("NCAppLoadService", "onHandleIntent:" + e.toString());
                return;
            }

            if (isInitWL) {
                // Copies the query result; a null or empty result leaves the copy empty, and the
                // delete pass below then removes every stored app.
                List<ResolveInfo> newAppLauncherItems = new ArrayList<>();
                List<SCNotificationAppInfo> appInfos = appStore.getAllAppInfos();
                if (appLauncherItems != null && appLauncherItems.size() > 0) {
                    for (ResolveInfo rinfo : appLauncherItems) {
                        newAppLauncherItems.add(rinfo);
                    }
                }

                // Add pass for launcher entries whose package is not stored: with stored {a, b}
                // and launcher {b, c}, c is added here and a is deleted below. If getAllAppInfos
                // returns null, neither pass runs.
                if (appInfos != null) {
                    List<ResolveInfo> addAppInfo = new ArrayList<>();
                    Map<String, SCNotificationAppInfo> tempMap = new HashMap<>();
                    if (appInfos.size() > 0) {
                        for (SCNotificationAppInfo appInfo : appInfos) {
                            tempMap.put(appInfo.getPackageName(), appInfo);
                        }
                    }

                    if (newAppLauncherItems.size() > 0) {
                        for (ResolveInfo rInfo : newAppLauncherItems) {
                            if (!tempMap.containsKey(rInfo.activityInfo.packageName)) {
                                addAppInfo.add(rInfo);
                            }
                        }
                    }
                    try {
                        // A NameNotFoundException from saving is logged and the delete pass still
                        // runs.
                        if (addAppInfo.size() > 0) {
                            appStore.saveInstalledApps(addAppInfo);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.info("NCAppLoadService", "onHandleIntent:" + e.toString());
                    }
                }
                if (appInfos != null) {
                    List<SCNotificationAppInfo> deleteInfo = new ArrayList<>();
                    Map<String, ResolveInfo> tempMap = new HashMap<>();
                    if (newAppLauncherItems.size() > 0) {
                        for (ResolveInfo rInfo : newAppLauncherItems) {
                            tempMap.put(rInfo.activityInfo.packageName, rInfo);
                        }
                    }


                    if (appInfos.size() > 0) {
                        for (SCNotificationAppInfo appInfo : appInfos) {
                            if (!tempMap.containsKey(appInfo.getPackageName())) {
                                deleteInfo.add(appInfo);
                            }
                        }
                    }

                    if (deleteInfo.size() > 0) {
                        appStore.deleteAppInfos(deleteInfo);
                    }
                }


            } else {
                // The flag is set before saving, so a failed save is not repeated as a first run;
                // the next start syncs incrementally instead.
                new AppSettings(this).setWhiteBoxDbInit(true);
                if (appLauncherItems != null && appLauncherItems.size() > 0) {
                    try {
                        appStore.saveInstalledApps(appLauncherItems);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.info("NCAppLoadService", "onHandleIntent:" + e.toString());
                    }
                }
            }
        }
    }

}
