/*
 * Process-wide registry that owns one config per feature and routes broadcast actions to it. init
 * must run before dispatch: it creates any missing config and calls its init (initAlarm for phone
 * boost). dispatch ignores actions whose config is still null. For package added and removed
 * intents, dispatch first hands the intent's data string to the config before checking.
 */
package com.smart.clean.mod.boost;

import android.content.Context;
import android.content.Intent;

public class ConfigManager {
    private PhoneBoostConfig phoneBoostConfig;
    private JunkCleanConfig junkCleanConfig;
    private AppUninstallConfig uninstallConfig;
    private AppInstallConfig installConfig;
    private CpuCoolerConfig cpuCoolerConfig;
    private static ConfigManager instance;

    public static ConfigManager getInstance() {
        // Double-checked lazy creation; the lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Repeated calls keep the existing objects but run their init again, so CPU cooler and junk
     * clean each push their first alarm another 60 s out.
     */
    public void init(Context context) {
        if (phoneBoostConfig == null) {
            phoneBoostConfig = new PhoneBoostConfig();
        }
        phoneBoostConfig.initAlarm(context);

        if (junkCleanConfig == null) {
            junkCleanConfig = new JunkCleanConfig();
        }
        junkCleanConfig.init(context);

        if (uninstallConfig == null) {
            uninstallConfig = new AppUninstallConfig();
        }
        uninstallConfig.init(context);

        if (installConfig == null) {
            installConfig = new AppInstallConfig();
        }
        installConfig.init(context);

        if (cpuCoolerConfig == null) {
            cpuCoolerConfig = new CpuCoolerConfig();
        }
        cpuCoolerConfig.init(context);
    }

    public void dispatch(Context context, Intent intent) {
        String action = intent.getAction();
        // These action strings match the ones the CPU cooler and junk clean configs pass to
        // setAlarm. Any other action, or a null one, is ignored.
        if (action != null && action.equals("action_config_phone_boost")) {
            if (phoneBoostConfig != null) {
                phoneBoostConfig.checkStatus(context);
            }
        } else if (action != null && action.equals("action_config_junk_file_clean")) {
            if (junkCleanConfig != null) {
                junkCleanConfig.checkStatus(context);
            }
        } else if (action != null && action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            if (uninstallConfig != null) {
                // The data string is expected in the form package:<name>; setPackageName strips
                // the prefix before checkStatus uses it.
                uninstallConfig.setPackageName(intent.getDataString());
                uninstallConfig.checkStatus(context);
            }
        } else if (action != null && action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            if (installConfig != null) {
                installConfig.setPackageName(intent.getDataString());
                installConfig.checkStatus(context);
            }
        } else if (action != null && action.equals("action_config_cpu_cooler")) {
            if (cpuCoolerConfig != null) {
                cpuCoolerConfig.checkStatus(context);
            }
        }
    }
}
