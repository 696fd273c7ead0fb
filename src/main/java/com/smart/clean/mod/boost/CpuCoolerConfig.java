/*
 * Checks the CPU temperature against the remote condition threshold and starts the StayService
 * cooler-notification action when the reading is above it. checkStatus, which
 * ConfigManager.dispatch calls for action_config_cpu_cooler, posts cpuTempTask onto the shared
 * worker thread. After the switch, percent, interval and daily-cap gates, the task either sets the
 * next alarm or reposts itself every minute while the temperature stays at or below the threshold.
 */
package com.smart.clean.mod.boost;

import android.content.Context;

import com.smart.clean.mod.CpuTemperatureMonitor;
import com.smart.clean.ui.svc.StayService;
import com.smart.utils.AdUtils;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

public class CpuCoolerConfig extends BaseConfig {
    private final static String TAG = "CpuCoolerConfig";

    private Runnable cpuTempTask = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.log(TAG, "cpuTempTask start");
                ConfigHelper.loadCpuCoolerConfig(CpuCoolerConfig.this);
                // The switch and percent gates return without setting an alarm or reposting, so
                // checks stop until the next action_config_cpu_cooler dispatch.
                if (!mainSwitch) {
                    Logger.log(TAG, "cpuTempTask mainSwitch false");
                    return;
                }

                if (!AdUtils.checkPercent(mainPercent)) {
                    Logger.log(TAG, "cpuTempTask mainPercent false");
                    return;
                }

                long lastTime = prefs.getLong("key_cpu_cooler_time", 0);
                if ((System.currentTimeMillis() - lastTime) < interval) {
                    Logger.log(TAG, "cpuTempTask set alarm by interval");
                    Analytics.sendEvent("cpu_cooler", "trigger_interval");
                    // Wakes when the interval ends. With interval 20000 and a last notice at T, a
                    // check at T+5000 sets the alarm for T+20000.
                    setAlarm(context, "action_config_cpu_cooler", lastTime + interval);
                    return;
                }
                long lastResetTime = prefs.getLong("key_cpu_cooler_reset", 0);
                if ((System.currentTimeMillis() - lastResetTime) > 24 * 3600 * 1000) {
                    prefs.edit().putLong("key_cpu_cooler_count", 0)
                            .putLong("key_cpu_cooler_reset", System.currentTimeMillis()).apply();
                }
                long lastCount = prefs.getLong("key_cpu_cooler_count", 0);
                Logger.log(TAG, "cpuTempTask lastCount = " + lastCount);
                if (lastCount >= frequency) {
                    Logger.log(TAG, "cpuTempTask set alarm by one day");
                    Analytics.sendEvent("cpu_cooler", "trigger_frequency");
                    // Retries one day after the last notice time, not one day after the daily
                    // reset time.
                    setAlarm(context, "action_config_cpu_cooler", lastTime + 24 * 3600 * 1000);
                    return;
                }
                float cpuTemperature = CpuTemperatureMonitor.getInstance().getCpuTemperature();
                Logger.log(TAG, "cpuTempTask cpuTemperature = " + cpuTemperature + " condition = " + condition);
                // The comparison is strict, so at the default condition of 90 a reading of exactly
                // 90 keeps polling.
                if (cpuTemperature > condition) {
                    Logger.log(TAG, "cpuTempTask Show Notification");
                    // Time and count are written before the notification starts, so if startAction
                    // throws, this slot is still used up and the catch reposts the task.
                    prefs.edit().putLong("key_cpu_cooler_time", System.currentTimeMillis())
                            .putLong("key_cpu_cooler_count", lastCount + 1)
                            .apply();
                    StayService.startAction(context, "action_cpu_cooler_notify");
                    Analytics.sendEvent("cpu_cooler", "trigger_condition");
                    setAlarm(context, "action_config_cpu_cooler", System.currentTimeMillis() + interval);
                } else {
                    // 温度未达到条件，一分钟后再次检查
                    postTask(cpuTempTask, 60 * 1000);
                }
            } catch (Exception e) {
                Logger.log(TAG, "cpuTempTask error = " + e);
                // Errors, such as null prefs before init, retry on the same one-minute cycle as a
                // cool reading.
                postTask(cpuTempTask, 60 * 1000);
            }
        }
    };

    public void init(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("common_config_settings", 0);
        alarmType = 0;
        Logger.log(TAG, "init set alarm");
        // The first check comes 60 s after init; later alarms come from cpuTempTask itself.
        setAlarm(context, "action_config_cpu_cooler", System.currentTimeMillis() + 60 * 1000);
    }

    public void checkStatus(Context context) {
        Logger.log(TAG, "checkStatus ACTION_CONFIG_CPU_COOLER");
        // A delay of 0 runs the check at once on the worker thread, not on the caller's thread.
        postTask(cpuTempTask, 0);
    }
}
