/*
 * Wraps the private SharedPreferences file named settings with typed getters and setters for
 * feature switches, one-time guide flags, timestamps, counters, attribution strings and cached
 * device values. Each setter writes its key through apply, so the in-memory value changes at once
 * and the disk write happens in the background. Each getter returns a fixed default when its key
 * is absent. Methods with more logic are initNotificationClean, which decides the
 * notification-cleaning switch from remote configuration; isNotificationClean, which checks the
 * release; recordFirstLaunch, which keeps the earliest launch time; and recordCooling, which reads
 * the current CPU temperature.
 */
package com.smart.clean.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.smart.clean.mod.CpuTemperatureMonitor;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;
import com.smart.utils.stats.Analytics;

public class AppSettings {

    /**
     * Opened in the constructor; every accessor reads or edits this one file, and the context is
     * kept for the analytics call in initNotificationClean.
     */
    private SharedPreferences prefs;
    private Context context;

    public AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }


    /**
     * Defaults to false, so auto boost stays off until setAutoBoostEnabled(true) has been written.
     */
    public boolean isAutoBoostEnabled() {
        return prefs.getBoolean("enable_auto_boost", false);
    }

    public void setAutoBoostEnabled(boolean enabled) {
        prefs.edit().putBoolean("enable_auto_boost", enabled).apply();
    }

    public boolean isFloatingOnlyHome() {
        return prefs.getBoolean("enable_floating_only_home", false);
    }

    public void setFloatingOnlyHome(boolean enabled) {
        prefs.edit().putBoolean("enable_floating_only_home", enabled).apply();
    }


    public boolean isChargeMonitorEnabled() {
        return prefs.getBoolean("enable_charge_monitor", false);
    }

    public void setChargeMonitorEnabled(boolean enabled) {
        prefs.edit().putBoolean("enable_charge_monitor", enabled).apply();
    }



    public boolean isFloatingWindowEnabled() {
        return prefs.getBoolean("enable_floating_window", false);
    }


    public void setFloatingWindowEnabled(boolean enabled) {
        prefs.edit().putBoolean("enable_floating_window", enabled).apply();
    }


    /**
     * Dismiss point : x:-1 , y:-1
     */
    public int[] getFloatingPosition() {
        // Each coordinate falls back to -1 on its own, so one stored value can come back paired
        // with -1.
        int x = prefs.getInt("setting_floating_position_x", -1);
        int y = prefs.getInt("setting_floating_position_y", -1);
        return new int[]{x, y};
    }

    public void setFloatingPosition(int x, int y) {
        // x and y go out in two separate edits, each applied on its own.
        prefs.edit().putInt("setting_floating_position_x", x).apply();
        prefs.edit().putInt("setting_floating_position_y", y).apply();
    }



    public String getTempUnit() {
        // Defaults to the Celsius sign ℃ when no unit has been stored; this class has no setter
        // for the key.
        return prefs.getString("temp_unit", "℃");
    }


    /**
     * 0 means no boost has been recorded; saveLastBoostTime stores the current wall-clock time in
     * milliseconds.
     */
    public long getLastBoostTime() {
        return prefs.getLong("last_boost_time", 0);
    }


    public long getLastNotificationActiveTime() {
        return prefs.getLong("last_notification_active_time", 0);
    }


    public boolean isSmartLockGuided() {
        return prefs.getBoolean("smart_lock_guided", false);
    }

    /**
     * The guided flags move from false to true here, and no method in this class clears them.
     */
    public void setSmartLockGuided() {
        prefs.edit().putBoolean("smart_lock_guided", true).apply();
    }

    public boolean isNotificationCleanerGuided() {
        return prefs.getBoolean("notification_cleaner_guided", false);
    }

    public void setNotificationCleanerGuided() {
        prefs.edit().putBoolean("notification_cleaner_guided", true).apply();
    }

    /***
     * 初始化是否开启notification功能
     */
    public boolean initNotificationClean() {
        // Returns whether notification cleaning should be on and stores that in
        // config_notification_clean. Below Lollipop it is always false. On the first check the
        // first-check flag is cleared and the remote on/off switch decides, and enabling is also
        // logged. On later checks the remote percentage decides: 0 stores false, 100 stores true,
        // and any other value returns the stored config unchanged, so the first check's result
        // sticks.
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isFirstCheckNotificationClean()) {
                // Cleared first, so every later call takes the percentage branch.
                prefs.edit().putBoolean("first_check_config_notification_clean", false).apply();

                if (ConfContainerHolderSingleton.isNotificationEnabled()) {
                    setNotificationCleanConfig(true);
                    Analytics.logNotificationCleanEnabled(context);
                    result = true;
                } else {
                    setNotificationCleanConfig(false);
                }

            } else {

                int percent = ConfContainerHolderSingleton.getNotificationEnablePercent();
                // With a percentage of 50 nothing is written, and the value stored by the first
                // check comes back, for example true if the remote switch was on at that time.
                if (percent == 0) {
                    setNotificationCleanConfig(false);
                } else if (percent == 100) {
                    setNotificationCleanConfig(true);
                    result = true;
                } else {
                    result = prefs.getBoolean("config_notification_clean", false);
                }
            }
        } else {
            result = false;
        }

        return result;
    }


    /**
     * Defaults to true, so a fresh install takes the first-check branch of initNotificationClean
     * once.
     */
    public boolean isFirstCheckNotificationClean() {
        return prefs.getBoolean("first_check_config_notification_clean", true);
    }

    public void setNotificationCleanConfig(boolean enabled) {
        prefs.edit().putBoolean("config_notification_clean", enabled).apply();
    }

    public boolean isNotificationClean() {
        // The stored choice counts only above KitKat; on older releases this returns false
        // whatever was saved.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return prefs.getBoolean("notification_clean", false);
        } else {
            return false;
        }
    }


    public void setNotificationClean(boolean enabled) {
        prefs.edit().putBoolean("notification_clean", enabled).apply();
    }



    /**
     * Unlike most switches here, this defaults to true, and this class never writes the key.
     */
    public boolean isNotificationEnabled() {
        return prefs.getBoolean("enable_notification", true);
    }



    public boolean isWhiteBoxDbInit() {
        return prefs.getBoolean("init_white_box_db", false);
    }

    public void setWhiteBoxDbInit(boolean init) {
        prefs.edit().putBoolean("init_white_box_db", init).apply();
    }


    public boolean isAutoBoostGuided() {
        return prefs.getBoolean("auto_boost_guided", false);
    }

    public void setAutoBoostGuided() {
        prefs.edit().putBoolean("auto_boost_guided", true).apply();
    }

    public int getAppLaunchCount() {
        // Starts at 0; setAppLaunchCount stores whatever count the caller passes, so any increment
        // happens at the caller.
        return prefs.getInt("app_launch_count", 0);
    }


    public void setAppLaunchCount(int count) {
        prefs.edit().putInt("app_launch_count", count).apply();
    }


    public boolean isDownGuideShown() {
        return prefs.getBoolean("down_guide_shown", false);
    }


    /**
     * 0 means no total has been cached yet.
     */
    public long getTotalSpace() {
        return prefs.getLong("total_space", 0L);
    }


    public void setTotalSpace(long totalSpace) {
        prefs.edit().putLong("total_space", totalSpace).apply();
    }



    /**
     * Defaults to true and has no setter in this class.
     */
    public boolean isBoostChargeEnabled() {
        return prefs.getBoolean("enable_boost_charge", true);
    }



    public void saveLastCoolerTime() {
        // Stores System.currentTimeMillis(), so the getter's default of 0 marks a time that was
        // never saved.
        prefs.edit().putLong("last_cooler_time", System.currentTimeMillis()).apply();
    }

    public long getLastCoolerTime() {
        return prefs.getLong("last_cooler_time", 0L);
    }

    /**
     * Records a cool-down: its time, as saveLastCoolerTime does, and the CPU temperature it left.
     */
    public void recordCooling() {
        saveLastCoolerTime();
        // The timestamp and the temperature go out in separate edits, the time first.
        prefs.edit().putFloat("last_cool_temperature", CpuTemperatureMonitor.getInstance().getCpuTemperature()).apply();
    }

    public float getLastCoolTemperature() {
        return prefs.getFloat("last_cool_temperature", 0f);
    }


    public void saveLastBatterySaverTime() {
        prefs.edit().putLong("last_battery_saver_time", System.currentTimeMillis()).apply();
    }

    public long getLastBatterySaverTime() {
        return prefs.getLong("last_battery_saver_time", 0L);
    }

    public void saveLastBoostTime() {
        prefs.edit().putLong("last_boost_time", System.currentTimeMillis()).apply();
    }


    public void saveChargingStartTime() {
        prefs.edit().putLong("charging_start_time", System.currentTimeMillis()).apply();
    }

    public long getChargingStartTime() {
        return prefs.getLong("charging_start_time", 0L);
    }


    public void saveChargingEndTime() {
        prefs.edit().putLong("charging_end_time", System.currentTimeMillis()).apply();
    }

    public long getChargingEndTime() {
        return prefs.getLong("charging_end_time", 0L);
    }


    public void saveChargingOkTime() {
        prefs.edit().putLong("charging_ok_time", System.currentTimeMillis())
                .apply();
    }

    public long getChargingOkTime() {
        return prefs.getLong("charging_ok_time", 0L);
    }


    /**
     * 0 is also the default, so a stored 0 percent cannot be told apart from no value.
     */
    public void setBatteryStartPercent(int batteryStartPercent) {
        prefs.edit().putInt("battery_start_percent", batteryStartPercent).apply();
    }

    public int getBatteryStartPercent() {
        return prefs.getInt("battery_start_percent", 0);
    }


    public void setBatteryEndPercent(int batteryEndPercent) {
        prefs.edit().putInt("battery_end_percent", batteryEndPercent).apply();
    }

    public int getBatteryEndPercent() {
        return prefs.getInt("battery_end_percent", 0);
    }


    public boolean isCharging() {
        return prefs.getBoolean("is_charging", false);
    }

    public void setCharging(boolean charging) {
        prefs.edit().putBoolean("is_charging", charging).apply();
    }


    /* 获取当日充电次数 */
    public int getCurrentChargeMonitorCount() {
        // Nothing in this class resets the count at a day boundary; only
        // setCurrentChargeMonitorCount changes it.
        return prefs.getInt("current_charge_monitor_count", 0);
    }

    /* 设置当日充电次数 */
    public void setCurrentChargeMonitorCount(int count) {
        prefs.edit().putInt("current_charge_monitor_count", count).apply();
    }



    public void saveLastAutoBoostTime() {
        prefs.edit().putLong("last_auto_boost_time", System.currentTimeMillis()).apply();
    }

    /**
     * Unlike saveLastAutoBoostTime, this stores the caller's value, so any time, including 0, can
     * be written.
     */
    public void setLastAutoBoostTime(long time) {
        prefs.edit().putLong("last_auto_boost_time", time).apply();
    }

    public long getLastAutoBoostTime() {
        return prefs.getLong("last_auto_boost_time", 0);
    }

    /* 获取当日加速次数 */
    public int getCurrentFastBoostCount() {
        return prefs.getInt("current_fast_boost_count", 0);
    }

    public void setCurrentFastBoostCount(int count) {
        prefs.edit().putInt("current_fast_boost_count", count).apply();
    }



    public boolean isFloatingSettingInit() {
        return prefs.getBoolean("floating_setting_init", false);
    }


    public void setFloatingSettingInit(boolean init) {
        prefs.edit().putBoolean("floating_setting_init", init).apply();
    }


    public int getAutoSaverCount() {
        return prefs.getInt("auto_saver_count", 0);
    }

    public void setAutoSaverCount(int count) {
        prefs.edit().putInt("auto_saver_count", count).apply();
    }


    public boolean isAutoBoostTrigger() {
        return prefs.getBoolean("auto_boost_trigger", false);
    }

    public void setAutoBoostTrigger(boolean autoBoostTrig) {
        prefs.edit().putBoolean("auto_boost_trigger", autoBoostTrig).apply();
    }


    public boolean isFirstClickNotificationCleaner() {
        return prefs.getBoolean("first_click_notification_cleaner", false);
    }

    public void setFirstClickNotificationCleaner(boolean firstClick) {
        prefs.edit().putBoolean("first_click_notification_cleaner", firstClick).apply();
    }


    public boolean isFirstClickBatterySaver() {
        return prefs.getBoolean("first_click_battery_saver", false);
    }

    public void setFirstClickBatterySaver(boolean firstClick) {
        prefs.edit().putBoolean("first_click_battery_saver", firstClick).apply();
    }


    public boolean isShortcutCreated() {
        return prefs.getBoolean("created_shortcut", false);
    }

    public void setShortcutCreated(boolean created) {
        prefs.edit().putBoolean("created_shortcut", created).apply();
    }


    public boolean isLauncherShortcutCreated() {
        return prefs.getBoolean("created_launcher_shortcut", false);
    }


    public void setLauncherShortcutCreated(boolean created) {
        prefs.edit().putBoolean("created_launcher_shortcut", created).apply();
    }


    public void setAfStatus(String afStatus) {
        prefs.edit().putString("af_status", afStatus).apply();
    }

    public String getAfStatus() {
        // Returns null, not an empty string, when no status has been stored.
        return prefs.getString("af_status", null);
    }

    public void setAfMediaSource(String afMediaSource) {
        prefs.edit().putString("af_media_source", afMediaSource).apply();
    }

    public String getAfMediaSource() {
        return prefs.getString("af_media_source", null);
    }


    public void setAfConvSaved(boolean saved) {
        prefs.edit().putBoolean("af_conv_saved", saved).apply();
    }

    public boolean isAfConvSaved() {
        return prefs.getBoolean("af_conv_saved", false);
    }


    public void setToolTabFirstImpression(boolean impression) {
        prefs.edit().putBoolean("tool_tab_first_impression", impression).apply();
    }


    public boolean isToolTabFirstImpression() {
        return prefs.getBoolean("tool_tab_first_impression", false);
    }

    public void recordFirstLaunch() {
        // Writes only while the stored value is still 0, so the first call's time is kept and
        // later calls change nothing.
        if (getFirstLaunch() == 0)
            prefs.edit().putLong("first_launch", System.currentTimeMillis()).apply();
    }

    public long getFirstLaunch() {
        return prefs.getLong("first_launch", 0L);
    }


    public void setCpuTempPath(String path) {
        prefs.edit().putString("cpu_temp_path", path).apply();
    }

    public String getCpuTempPath() {
        // null means no path has been cached.
        return prefs.getString("cpu_temp_path", null);
    }


    public void saveLastDaySpot() {
        // Stores the current time; getLastDaySpot returns 0 until this has run once.
        prefs.edit().putLong("last_day_spot", System.currentTimeMillis()).apply();
    }


    public long getLastDaySpot() {
        return prefs.getLong("last_day_spot", 0);
    }

    public void setServiceStopped(boolean stopped) {
        prefs.edit().putBoolean("service_stopped", stopped).apply();
    }

    public void setScreenLockEnabled(boolean enabled) {
        prefs.edit().putBoolean("enable_screen_lock", enabled).apply();
    }

    /**
     * Defaults to false, so the screen lock stays off until setScreenLockEnabled(true) has been
     * written.
     */
    public boolean isScreenLockEnabled() {
        return prefs.getBoolean("enable_screen_lock", false);
    }

}
