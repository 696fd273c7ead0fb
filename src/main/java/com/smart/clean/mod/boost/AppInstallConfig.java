/*
 * Reacts to a package-added event by deciding whether to show an install dialog, then finds the
 * new package's APK, stores its label and launches CADActivity. checkStatus runs its gates in
 * order: the remote config load through ConfigHelper, the main switch, AdUtils.checkPercent, a
 * minimum interval since the last dialog, and a daily count cap whose counter resets once more
 * than 24 hours have passed since its last reset. init must have run first, and
 * ConfigManager.dispatch sets the package name just before each call. The label saved to the
 * shared prefs file under the package name is what AppUninstallConfig later reads back.
 */
package com.smart.clean.mod.boost;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.smart.clean.ui.act.CADActivity;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.clean.ui.util.PackageUtils;
import com.smart.utils.AdUtils;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import java.io.File;

public class AppInstallConfig extends BaseConfig {
    private final static String TAG = "AppInstallConfig";
    private String packageName;
    private ApkInfo apkInfo;

    /**
     * 发现安装的app，产生一个apkinfo类
     */
    private void checkApkFile() {
        // Android 5.0及以上系统apk的路径为 /data/app/packageName-1/base.apk
        File fileTarget;
        // The -1 path is tried first, then -2. Since Android 8 the folder name takes a random
        // suffix, so the path the package manager holds is the last fallback.
        if (Build.VERSION.SDK_INT >= 21) {
            fileTarget = new File("/data/app/" + packageName + "-1/base.apk");
            Logger.log(TAG, "checkApkFile 1 fileTarget = " + fileTarget);
            if (!fileTarget.exists()) {
                fileTarget = new File("/data/app/" + packageName + "-2/base.apk");
            }
        } else {
            // Before API 21 the APK sits directly in /data/app as packageName-1.apk, not inside a
            // per-package folder.
            fileTarget = new File("/data/app/" + packageName + "-1.apk");
            Logger.log(TAG, "checkApkFile 2 fileTarget = " + fileTarget);
            if (!fileTarget.exists()) {
                fileTarget = new File("/data/app/" + packageName + "-2.apk");
            }
        }
        if (!fileTarget.exists()) {
            try {
                fileTarget = new File(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
            } catch (PackageManager.NameNotFoundException e) {
                // fileTarget still points at the missing -2 path here, so the exists check below
                // takes the not-exist branch and no label is saved and no dialog opens.
                Logger.log(TAG, "checkApkFile no package " + packageName);
            }
        }

        // 获取对应的apk包名字
        if (fileTarget.exists()) {
            apkInfo = new ApkInfo();
            apkInfo.apkFile = fileTarget;
            // length() gives bytes; only the formatted text is kept.
            apkInfo.apkSize = MemoryUtils.formatSize(apkInfo.apkFile.length());
            Logger.log(TAG, "checkApkFile apkInfo.apkSize = " + apkInfo.apkSize);
            apkInfo.apkName = PackageUtils.getAppLabel(packageName, context.getPackageManager());
            Logger.log(TAG, "checkApkFile apkInfo.apkName = " + apkInfo.apkName);
            // The label is stored under the package name so AppUninstallConfig can show it after
            // removal, when the package manager no longer has the package. A package installed
            // while a gate blocked never gets an entry.
            saveString(packageName, apkInfo.apkName);
            Intent intent = new Intent(context, CADActivity.class);
            intent.putExtra("extra_dialog_type", "dialog_type_install");
            intent.putExtra("extra_app_name", apkInfo.apkName);
            // Starting an activity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK,
            // and init stores whatever Context it is given.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Logger.log(TAG, "checkApkFile apkFile not exist");
        }
    }


    public void init(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("common_config_settings", 0);
        // alarmType is 1 here and in AppUninstallConfig, and 0 in the two configs that schedule
        // alarms.
        alarmType = 1;
        Logger.log(TAG, "init set alarm");
    }

    public void setPackageName(String packageName) {
        // Expects the intent data string, so package:com.example.app becomes com.example.app. A
        // null argument throws here, outside checkStatus's try.
        this.packageName = packageName.replace("package:", "");
    }

    public void checkStatus(Context context) {
        Logger.log(TAG, "checkStatus android.intent.action.PACKAGE_ADDED");
        try {
            Logger.log(TAG, "checkStatus start");
            // When the remote container loaded, this overwrites switch, percent, frequency,
            // interval and condition; otherwise the last loaded values or the BaseConfig defaults
            // stay.
            ConfigHelper.loadInstallConfig(AppInstallConfig.this);
            if (!mainSwitch) {
                Logger.log(TAG, "checkStatus mainSwitch false");
                return;
            }

            if (!AdUtils.checkPercent(mainPercent)) {
                Logger.log(TAG, "checkStatus mainPercent false");
                return;
            }

            long lastTime = prefs.getLong("key_app_install_time", 0);
            // interval is in milliseconds. With the default 20000, an install 5 s after the last
            // dialog stops here and leaves the stored time and count unchanged.
            if ((System.currentTimeMillis() - lastTime) < interval) {
                Logger.log(TAG, "checkStatus set alarm by interval");
                Analytics.sendEvent("app_install", "trigger_interval");
                return;
            }
            long lastResetTime = prefs.getLong("key_app_install_reset", 0);
            // The window is 24*3600*1000 = 86,400,000 ms. On a first run the reset time reads 0,
            // so the count is zeroed and the window starts now.
            if ((System.currentTimeMillis() - lastResetTime) > 24 * 3600 * 1000) {
                prefs.edit().putLong("key_app_install_count", 0)
                        .putLong("key_app_install_reset", System.currentTimeMillis()).apply();
            }
            long lastCount = prefs.getLong("key_app_install_count", 0);
            Logger.log(TAG, "checkStatus lastCount = " + lastCount);
            if (lastCount >= frequency) {
                Logger.log(TAG, "checkStatus set alarm by one day");
                Analytics.sendEvent("app_install", "trigger_frequency");
                return;
            }
            Logger.log(TAG, "checkStatus trigger app install");
            Logger.log(TAG, "checkStatus package name = " + packageName);
            // 发现安装了新的APK，开始显示弹出框
            checkApkFile();
            // Time and count are recorded even when checkApkFile found no file. If anything above
            // throws, the empty catch ends the check with nothing recorded or logged.
            prefs.edit().putLong("key_app_install_time", System.currentTimeMillis())
                    .putLong("key_app_install_count", lastCount + 1)
                    .apply();
            Analytics.sendEvent("app_install", "trigger_condition");
        } catch (Exception e) {}
    }
}
