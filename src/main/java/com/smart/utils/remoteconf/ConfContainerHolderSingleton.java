/*
 * Reads feature flags, percentages, counts and JSON configuration strings from a remote config
 * container that TagManagerInitializer stores through setContainerHolder. Each getter takes the
 * static holder, checks its status and container, then reads one key. Flag getters treat any
 * positive stored number as on. Percentage getters return a fixed answer for 0 and 100 and defer
 * to AdUtils.randomHit otherwise, so their results can change from call to call. triggerRefresh
 * compares the time since the container's last refresh with a duration read from the container and
 * refreshes when it has passed.
 */
package com.smart.utils.remoteconf;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.smart.utils.AdUtils;
import com.smart.utils.log.Logger;

/**
 * Static access point to the remote config container holder. Every getter falls back when the
 * holder is unset, when holder.getStatus().isSuccess() is false, or when holder.getContainer() returns null. Boolean and rate
 * getters then answer false or 0. String getters return their built-in JSON, except
 * getNativeConfig, which returns null.
 */
public class ConfContainerHolderSingleton {

    private final static String TAG = "ConfContainerHolderSingleton";

    /**
     * Overwritten by each load callback in TagManagerInitializer, so getters always see whichever
     * holder was stored last, including one whose load failed.
     */
    private static ContainerHolder containerHolder = null;

    private ConfContainerHolderSingleton() {
    }

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    /**
     * Accepts null, which sends every reading method to its fallback and makes triggerRefresh do
     * nothing.
     */
    public static void setContainerHolder(ContainerHolder containerHolder) {
        ConfContainerHolderSingleton.containerHolder = containerHolder;
    }

    public static boolean isChargeMonitorFunctionEnable() {
        Logger.log(TAG, "enable charge monitor function");

        boolean result = false;

        if (containerHolder != null) {
            Logger.log(TAG, "enable charge monitor function");
            ContainerHolder holder = containerHolder;
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {
                    // Stored as a long and cast to int, keeping only the low 32 bits: 1 gives
                    // true, 0 or a negative gives false, and 4294967296 becomes 0 and so gives
                    // false.
                    int enable = (int) container.getLong("charge_monitor_enable");
                    Logger.log(TAG, "enable charge monitor function:" + enable);
                    if (enable > 0) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public static boolean isCallProtectionConfiged() {
        Logger.log(TAG, "check call-protection whether configed");

        boolean result = false;

        if (containerHolder != null) {
            Logger.log(TAG, "call-protection configed");
            ContainerHolder holder = containerHolder;
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {
                    // Same rule as the charge monitor flag: only a positive value after the int
                    // cast turns this on.
                    int enable = (int) container.getLong("call_protection_configed");
                    if (enable > 0) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public static long getChargeMonitorInterval() {
        Logger.log(TAG, "get charge monitor interval");

        // Fallback of 300000 when no container can be read; once one is read, the stored value
        // replaces it as is.
        long result = 300000;

        if (containerHolder != null) {
            Logger.log(TAG, "get charge monitor interval");
            ContainerHolder holder = containerHolder;
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {
                    result = container.getLong("charge_monitor_interval");
                    Logger.log(TAG, "get charge monitor interval:" + result);
                }
            }
        }
        return result;
    }

    public static long getChargeMonitorMaxCount() {
        Logger.log(TAG, "get charge monitor max count");

        // Fallback of 5 when no container can be read; no range check is applied to the stored
        // value.
        long result = 5;

        if (containerHolder != null) {
            Logger.log(TAG, "get charge monitor max count");
            ContainerHolder holder = containerHolder;
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {
                    result = container.getLong("charge_monitor_maxcount");
                    Logger.log(TAG, "get charge monitor max count:" + result);
                }
            }
        }
        return result;
    }

    public static boolean isHideAllEnable() {
        Logger.log(TAG, "enable hide all icons");

        boolean result = false;

        if (containerHolder != null) {
            Logger.log(TAG, "enable hide all icons");
            ContainerHolder holder = containerHolder;
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {
                    // Positive value after the int cast means true, e.g. 1 gives true and 0 gives
                    // false.
                    int enable = (int) container.getLong("hide_all_enable");
                    Logger.log(TAG, "enable hide all icon:" + enable);
                    if (enable > 0) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public static boolean enableNotification() {


        boolean result = false;
        ContainerHolder holder = containerHolder;
        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    // Percentage read as an int. 0 returns false and 100 returns true without
                    // rolling; any other value, including negatives or values over 100, goes to
                    // AdUtils.randomHit, e.g. 30 calls randomHit(30).
                    int rate = (int) container.getLong("enable_notification_percent");


                    if (rate == 0) {
                        result = false;
                    } else if (rate == 100) {
                        result = true;
                    } else {
                        result = AdUtils.randomHit(rate);
                        Logger.log(TAG, "enable notification percent:" + rate + ", randomResult:" + result);

                    }


                }

            }
        }


        return result;
    }

    public static boolean isNotificationEnabled() {

        boolean result = false;

        ContainerHolder holder = containerHolder;

        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    // Reads the same key as getNotificationEnablePercent, but for rates other than
                    // 0 and 100, each call rolls AdUtils.randomHit again.
                    int rate = (int) container.getLong("notification_manager_enable_rate");
                    Logger.log(TAG, "isNotificationEnabled" + rate);

                    if (rate == 0) {
                        result = false;
                    } else if (rate == 100) {
                        result = true;
                    } else {
                        result = AdUtils.randomHit(rate);
                        Logger.log(TAG, "isNotificationEnabled" + rate + ", randomResult:" + result);
                    }
                }

            }
        }

        return result;


    }

    public static int getNotificationEnablePercent() {

        // Stays 0 when the container is unavailable, so callers see a raw percentage of 0 rather
        // than a rolled answer.
        int rate = 0;

        ContainerHolder holder = containerHolder;

        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    rate = (int) container.getLong("notification_manager_enable_rate");
                    Logger.log(TAG, "isNotificationEnabled" + rate);
                }

            }
        }

        return rate;


    }

    public static boolean isLockAll() {
        Logger.log(TAG, "is lock all");

        boolean result = false;

        if (containerHolder != null) {
            Logger.log(TAG, "is lock all not only charging lock");
            ContainerHolder holder = containerHolder;
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {
                    // Same positive-means-on rule; false whenever the holder is unset, failed or
                    // has no container.
                    int enable = (int) container.getLong("charge_lock_all");
                    Logger.log(TAG, "is lock all:" + enable);
                    if (enable > 0) {
                        result = true;
                    }

                }
            }
        }
        return result;

    }

    public static boolean isChargeLockEnabled() {
        Logger.log(TAG, "enable charge lock");

        boolean result = false;

        if (containerHolder != null) {
            Logger.log(TAG, "enable charge lock");
            ContainerHolder holder = containerHolder;
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {
                    // Positive value after the int cast enables the charge lock; 0 or a negative
                    // leaves it off.
                    int enable = (int) container.getLong("charge_lock_enable");
                    Logger.log(TAG, "enable charge lock:" + enable);
                    if (enable > 0) {
                        result = true;
                    }

                }
            }
        }
        return result;
    }

    public static boolean usingAppNext() {

        boolean result = false;

        ContainerHolder holder = containerHolder;

        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    // Same 0 / 100 / randomHit rule as the notification percentages, applied to
                    // its own key.
                    int rate = (int) container.getLong("app_next_native_show_rate");

                    if (rate == 0) {
                        result = false;
                    } else if (rate == 100) {
                        result = true;
                    } else {

                        result = AdUtils.randomHit(rate);
                        Logger.log(TAG, "app next percent:" + rate + ", randomResult:" + result);
                    }


                }

            }
        }


        return result;

    }

    /**
     * auto boost 配置，容器没有加载成功时返回默认配置
     */
    public static String getAutoBoostConfigure() {

        // The container's string replaces this fallback outright rather than being merged with it,
        // so callers parse whatever the remote key holds. Each string getter's fallback has e or
        // enable set to 0.
        String config = "{\"e\":0, \"i\":1800000, \"rs\":70, \"mc\":10, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";

        ContainerHolder holder = containerHolder;

        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    config = container.getString("auto_boost_configure");
                    Logger.log(TAG, "getAutoBoostConfigure:" + config);

                }
            }
        }

        return config;
    }

    /**
     * ghost config，容器没有加载成功时返回默认配置
     */
    public static String getInnerConfig() {

        // Fallback adds d and ec to the keys found in the auto boost fallback.
        String config = "{\"e\":0,\"d\":1800000,\"i\":1800000,\"mc\":20,\"mv\": -1, \"attr\":[\"non-organic\"],\"ec\":[],\"ms\":[]}";

        ContainerHolder holder = containerHolder;

        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    config = container.getString("ghost_config");
                    Logger.log(TAG, "getInnerConfig----------->" + config);

                }
            }
        }

        return config;
    }


    /**
     * gt interstitial config，容器没有加载成功时返回默认配置
     */
    public static String getGtInterstitialConfig() {
        Logger.log(TAG, "getGtInterstitialConfig");
        // Logs on entry, before the holder is checked, so every call shows up in the log.
        String config = "{\"e\":0,\"d\":3600000,\"i\":3600000,\"mc\":5,\"mv\": -1, \"attr\":[\"non-organic\"],\"ec\":[],\"ms\":[]}";

        ContainerHolder holder = containerHolder;

        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    config = container.getString("gt_interstitial_config");
                    Logger.log(TAG, "getGtInterstitialConfig----------->" + config);

                }
            }
        }

        return config;
    }

    /**
     * app icon 配置，容器没有加载成功时返回默认配置
     */
    public static String getAppIconConfig() {

        // Smallest fallback shape shared by several getters: e, mv, attr and ms only.
        String config = "{\"e\":0, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";

        ContainerHolder holder = containerHolder;

        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    config = container.getString("hide_app_icon_config");
                    Logger.log(TAG, "getAppIconConfig----------->" + config);

                }
            }
        }

        return config;
    }


    /**
     * battery saver 配置，容器没有加载成功时返回默认配置
     */

    public static String getBatterySaverConfig() {

        // Fallback carries i and mc like the auto boost default, with its own values.
        String config = "{\"e\":0, \"i\":1200000,\"mc\":50,\"mv\": -1,\"attr\":[\"non-organic\"],\"ms\":[]}";
        ContainerHolder holder = containerHolder;
        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {
                    config = container.getString("battery_saver_config");
                    Logger.log(TAG, "getBatterySaverConfig:" + config);
                }
            }
        }

        return config;
    }


    /**
     * floating window 配置，容器没有加载成功时返回默认配置
     */

    public static String getFloatingWindowConfig() {

        // Same fallback shape as getAppIconConfig; only the container key differs.
        String config = "{\"e\":0, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";
        ContainerHolder holder = containerHolder;
        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    config = container.getString("floating_window_config");
                    Logger.log(TAG, "getFloatingWindowConfig----------->" + config);

                }
            }
        }

        return config;
    }

    /**
     * force update 配置，容器没有加载成功时返回默认配置
     */
    public static String getForceUpdateConfig() {

        // Uses enable instead of e and sets packageName to an empty string in the fallback.
        String config = "{\"enable\":0, \"packageName\": \"\", \"utm\":\"SC\"}";

        ContainerHolder holder = containerHolder;

        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    config = container.getString("force_update_config");
                    Logger.log(TAG, "getForceUpdateConfig----------->" + config);

                }
            }
        }

        return config;
    }


    /**
     * fb blacklist 配置，容器没有加载成功时返回默认配置
     */
    public static String getFbBlackListConfig() {

        // Fallback has empty countryCode and ms arrays alongside e set to 0.
        String config = "{\"e\":0,\"countryCode\":[],\"ms\":[]}";

        ContainerHolder holder = containerHolder;

        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    config = container.getString("fb_blacklist_config");
                    Logger.log(TAG, "getFbBlackListConfig----------->" + config);

                }
            }
        }

        return config;
    }


    /**
     * charge lock reload 配置，容器没有加载成功时返回默认配置
     */
    public static String getChargeLockReloadConfig() {

        // Fallback interval of 300000 matches getChargeMonitorInterval's fallback.
        String config = "{\"enable\":0,\"interval\":300000,\"maxcount\":100}";

        ContainerHolder holder = containerHolder;

        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    config = container.getString("charge_lock_reload_config");
                    Logger.log(TAG, "getChargeLockReloadConfig:" + config);

                }
            }
        }

        return config;
    }

    /**
     * charge lock 配置，容器没有加载成功时返回默认配置
     */
    public static String getChargeLockConfig() {

        // Same fallback shape as getAppIconConfig, read from the charge lock key.
        String config = "{\"e\":0, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";

        ContainerHolder holder = containerHolder;

        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {

                    config = container.getString("charge_lock_config");
                    Logger.log(TAG, "getChargeLockConfig:" + config);

                }
            }
        }

        return config;
    }


    /**
     * 距上次刷新超过容器配置的间隔时，刷新容器
     */
    public static void triggerRefresh() {

        ContainerHolder holder = containerHolder;

        if (holder != null) {
            if (holder.getStatus().isSuccess()) {
                Container container = holder.getContainer();
                if (container != null) {
                    // The refresh duration is read from the container itself. For example, with a
                    // last refresh 1000000 ms ago and a duration of 3600000, nothing happens; a
                    // duration of 0 or less refreshes on every call.
                    long lastRefresh = container.getLastRefreshTime();
                    long duration = container.getLong("container_refresh_duration_ms");

                    Logger.log(TAG, "do we need refresh:" + (System.currentTimeMillis() - lastRefresh) + ", interval:" + duration);


                    if (System.currentTimeMillis() - lastRefresh >= duration) {
                        Logger.log(TAG, "refresh indeed!");
                        // A newer container that arrives is reported through the
                        // ContainerAvailableListener that TagManagerInitializer set, which posts
                        // ConfigRefreshEvent.
                        holder.refresh();
                    }

                }

            }
        }
    }


    /**
     * position is used as the container key itself, so callers pass the full key name; the stored
     * string is returned as is.
     */
    public static String getNativeConfig(String position) {

        Logger.log(TAG, "getNativeConfig  position = " + position);


        ContainerHolder holder = containerHolder;

        if (holder != null) {
            Logger.log(TAG, "getNativeConfig ... 2");
            if (holder.getStatus().isSuccess()) {
                Logger.log(TAG, "getNativeConfig ... 3");
                Container container = holder.getContainer();
                if (container != null) {
                    Logger.log(TAG, "getNativeConfig ... 6");

                    String jsonString = container.getString(position);
                    Logger.log(TAG, "getNativeConfig = " + jsonString);

                    return jsonString;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }


    }


}
