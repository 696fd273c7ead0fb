/*
 * Reacts to a package-removed event by showing an uninstall dialog named with the label that
 * AppInstallConfig saved for that package. checkStatus applies the same gate sequence as the
 * install side, using its own uninstall keys in the same prefs file, then calls
 * showUninstallDialog and records the time and count. init must run before checkStatus, and
 * setPackageName must supply the removed package.
 */
package com.smart.clean.mod.boost;

import android.content.Context;
import android.content.Intent;

import com.smart.clean.ui.act.CADActivity;
import com.smart.utils.AdUtils;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

public class AppUninstallConfig extends BaseConfig {
    private final static String TAG = "AppUninstallConfig";
    private String packageName;
    private String apkName;

    public AppUninstallConfig() {
    }

    /**
     * 根据卸载的包名取出保存的应用名，显示卸载弹出框
     */
    public void showUninstallDialog() {
        // 获取对应的apk包名字
        apkName = getString(packageName);
        Logger.log(TAG, "checkApkName apkName = " + apkName);
        // getString returns null when prefs is unset or no label was stored, for example when the
        // package was installed before this code ran or while an install gate blocked. In that
        // case no dialog opens.
        if (apkName != null) {
            // 展示弹出框
            Intent intent = new Intent(context, CADActivity.class);
            intent.putExtra("extra_dialog_type", "dialog_type_uninstall");
            intent.putExtra("extra_app_name", apkName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void init(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("common_config_settings", 0);
        alarmType = 1;
        Logger.log(TAG, "init set alarm");
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName.replace("package:", "");
    }

    public void checkStatus(Context context) {
        Logger.log(TAG, "checkStatus android.intent.action.PACKAGE_REMOVED");
        try {
            Logger.log(TAG, "checkStatus start");
            // Loads from the app_uninstall_ keys, so uninstall limits are tuned apart from install
            // limits.
            ConfigHelper.loadUninstallConfig(AppUninstallConfig.this);
            if (!mainSwitch) {
                Logger.log(TAG, "checkStatus mainSwitch false");
                return;
            }

            if (!AdUtils.checkPercent(mainPercent)) {
                Logger.log(TAG, "checkStatus mainPercent false");
                return;
            }

            long lastTime = prefs.getLong("key_app_uninstall_time", 0);
            if ((System.currentTimeMillis() - lastTime) < interval) {
                Logger.log(TAG, "checkStatus set alarm by interval");
                Analytics.sendEvent("app_uninstall", "trigger_interval");
                return;
            }
            long lastResetTime = prefs.getLong("key_app_uninstall_reset", 0);
            // The separate uninstall reset and count keys give uninstall its own daily window and
            // cap, independent of install.
            if ((System.currentTimeMillis() - lastResetTime) > 24 * 3600 * 1000) {
                prefs.edit().putLong("key_app_uninstall_count", 0)
                        .putLong("key_app_uninstall_reset", System.currentTimeMillis()).apply();
            }
            long lastCount = prefs.getLong("key_app_uninstall_count", 0);
            Logger.log(TAG, "checkStatus lastCount = " + lastCount);
            // With the default frequency of 3, the fourth removal inside one window stops here.
            if (lastCount >= frequency) {
                Logger.log(TAG, "checkStatus set alarm by one day");
                Analytics.sendEvent("app_uninstall", "trigger_frequency");
                return;
            }
            Logger.log(TAG, "checkStatus trigger app uninstall");
            // 发现卸载了APK，开始显示弹出框
            showUninstallDialog();
            // Recorded even when a missing label meant no dialog was shown, so such removals still
            // use up the interval and the daily count.
            prefs.edit().putLong("key_app_uninstall_time", System.currentTimeMillis())
                    .putLong("key_app_uninstall_count", lastCount + 1)
                    .apply();
            Analytics.sendEvent("app_uninstall", "trigger_condition");
        } catch (Exception e) {
            // Any exception, including null prefs before init, ends the check here with no time or
            // count recorded.
            Logger.log(TAG, "checkStatus error: " + e);
        }
    }
}
