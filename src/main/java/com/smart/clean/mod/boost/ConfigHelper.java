/*
 * Copies remote tunables from the Tag Manager container held by ConfContainerHolderSingleton into
 * a feature config. Each of the five loaders has the same shape. It fetches the holder, and only
 * if the holder exists, reports success and yields a container does it overwrite mainSwitch,
 * mainPercent, frequency, interval and condition from keys prefixed with the feature name.
 * Otherwise the config keeps what it already had. The feature checks call a loader at the start of
 * every run, so remote changes take effect on the next trigger.
 */
package com.smart.clean.mod.boost;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.smart.utils.log.Logger;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;

public class ConfigHelper {
    private final static String TAG = "ConfigHelper";
    /**
     * Shared across all loaders and replaced on each call. It only carries the holder from the
     * fetch to the checks within the same method.
     */
    private static ContainerHolder tagContainer;

    public static void loadInstallConfig(AppInstallConfig config) {
        // 获取GTM服务端的数据接口信息
        tagContainer = ConfContainerHolderSingleton.getContainerHolder();
        // An absent or failed holder leaves every field untouched, so the config falls back to the
        // BaseConfig defaults or the last successful load.
        if (tagContainer != null && tagContainer.getStatus().isSuccess()) {
            Container values = tagContainer.getContainer();
            if (values != null){
                // AppInstall
                config.mainSwitch = values.getBoolean("app_install_main_enable");
                // The percent is later passed to AdUtils.checkPercent. The cast keeps only the low
                // 32 bits of the long.
                config.mainPercent = (int) values.getLong("app_install_main_percent");
                config.frequency = (int) values.getLong("app_install_frequency");
                // interval is a long field but passes through an int cast, so the stored value is
                // a millisecond count that fits in an int, at most 2,147,483,647 (about 24.8
                // days).
                config.interval = (int) values.getLong("app_install_interval");
                config.condition = (int) values.getLong("app_install_condition");
                Logger.log(TAG, "getAppInstallConfig mainSwitch = " + config.mainSwitch);
                Logger.log(TAG, "getAppInstallConfig mainPercent = " + config.mainPercent);
                Logger.log(TAG, "getAppInstallConfig frequency = " + config.frequency);
                Logger.log(TAG, "getAppInstallConfig interval = " + config.interval);
                Logger.log(TAG, "getAppInstallConfig condition = " + config.condition);
            }
        }
    }

    public static void loadUninstallConfig(AppUninstallConfig config) {
        // 获取GTM服务端的数据接口信息
        tagContainer = ConfContainerHolderSingleton.getContainerHolder();
        if (tagContainer != null && tagContainer.getStatus().isSuccess()) {
            Container values = tagContainer.getContainer();
            if (values != null){
                // AppUnInstall
                config.mainSwitch = values.getBoolean("app_uninstall_main_enable");
                // Same five fields as the install loader but from the app_uninstall_ keys, so
                // install and uninstall are configured separately.
                config.mainPercent = (int) values.getLong("app_uninstall_main_percent");
                config.frequency = (int) values.getLong("app_uninstall_frequency");
                config.interval = (int) values.getLong("app_uninstall_interval");
                config.condition = (int) values.getLong("app_uninstall_condition");
                Logger.log(TAG, "getAppUninstallConfig mainSwitch = " + config.mainSwitch);
                Logger.log(TAG, "getAppUninstallConfig mainPercent = " + config.mainPercent);
                Logger.log(TAG, "getAppUninstallConfig frequency = " + config.frequency);
                Logger.log(TAG, "getAppUninstallConfig interval = " + config.interval);
                Logger.log(TAG, "getAppUninstallConfig condition = " + config.condition);
            }
        }
    }

    public static void loadCpuCoolerConfig(CpuCoolerConfig config) {
        // 获取GTM服务端的数据接口信息
        tagContainer = ConfContainerHolderSingleton.getContainerHolder();
        if (tagContainer != null && tagContainer.getStatus().isSuccess()) {
            Container values = tagContainer.getContainer();
            if (values != null){
                // CpuCooler
                config.mainSwitch = values.getBoolean("cpu_cooler_main_enable");
                config.mainPercent = (int) values.getLong("cpu_cooler_main_percent");
                config.frequency = (int) values.getLong("cpu_cooler_frequency");
                config.interval = (int) values.getLong("cpu_cooler_interval");
                // CpuCoolerConfig compares this directly with the temperature reading using a
                // strict greater-than. With a value of 80, a reading of 85 triggers and a reading
                // of 80 does not.
                config.condition = (int) values.getLong("cpu_cooler_condition");
                Logger.log(TAG, "getCpuCoolerConfig mainSwitch = " + config.mainSwitch);
                Logger.log(TAG, "getCpuCoolerConfig mainPercent = " + config.mainPercent);
                Logger.log(TAG, "getCpuCoolerConfig frequency = " + config.frequency);
                Logger.log(TAG, "getCpuCoolerConfig interval = " + config.interval);
                Logger.log(TAG, "getCpuCoolerConfig condition = " + config.condition);
            }
        }
    }

    public static void loadJunkCleanConfig(JunkCleanConfig config) {
        // 获取GTM服务端的数据接口信息
        tagContainer = ConfContainerHolderSingleton.getContainerHolder();
        if (tagContainer != null && tagContainer.getStatus().isSuccess()) {
            Container values = tagContainer.getContainer();
            if (values != null){
                // JunkClean
                config.mainSwitch = values.getBoolean("junk_clean_main_enable");
                config.mainPercent = (int) values.getLong("junk_clean_main_percent");
                // A frequency of 0 makes every junk check stop at the daily-cap gate, because the
                // stored count is never below 0.
                config.frequency = (int) values.getLong("junk_clean_frequency");
                config.interval = (int) values.getLong("junk_clean_interval");
                config.condition = (int) values.getLong("junk_clean_condition");
                Logger.log(TAG, "getJunkCleanConfig mainSwitch = " + config.mainSwitch);
                Logger.log(TAG, "getJunkCleanConfig mainPercent = " + config.mainPercent);
                Logger.log(TAG, "getJunkCleanConfig frequency = " + config.frequency);
                Logger.log(TAG, "getJunkCleanConfig interval = " + config.interval);
                Logger.log(TAG, "getJunkCleanConfig condition = " + config.condition);
            }
        }
    }

    public static void loadPhoneBoostConfig(PhoneBoostConfig config) {
        // 获取GTM服务端的数据接口信息
        tagContainer = ConfContainerHolderSingleton.getContainerHolder();
        if (tagContainer != null && tagContainer.getStatus().isSuccess()) {
            Container values = tagContainer.getContainer();
            if (values != null){
                // PhoneBoost
                config.mainSwitch = values.getBoolean("phone_boost_main_enable");
                // Writes straight into the public fields of the passed config, just as the other
                // four loaders do.
                config.mainPercent = (int) values.getLong("phone_boost_main_percent");
                config.frequency = (int) values.getLong("phone_boost_frequency");
                config.interval = (int) values.getLong("phone_boost_interval");
                config.condition = (int) values.getLong("phone_boost_condition");
                Logger.log(TAG, "getPhoneBoostConfig mainSwitch = " + config.mainSwitch);
                Logger.log(TAG, "getPhoneBoostConfig mainPercent = " + config.mainPercent);
                Logger.log(TAG, "getPhoneBoostConfig frequency = " + config.frequency);
                Logger.log(TAG, "getPhoneBoostConfig interval = " + config.interval);
                Logger.log(TAG, "getPhoneBoostConfig condition = " + config.condition);
            }
        }
    }
}
