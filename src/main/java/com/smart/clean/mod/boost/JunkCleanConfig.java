/*
 * Decides when to start the StayService junk-clean notification and how many days to report since
 * the previous one. checkStatus, which ConfigManager.dispatch calls for
 * action_config_junk_file_clean, posts junkCheckTask onto the shared worker thread. After the
 * switch, percent, interval and daily-cap gates, the task notifies only when more than 24 hours
 * have passed since the last notice; otherwise it reposts itself every minute.
 */
package com.smart.clean.mod.boost;

import android.content.Context;

import com.smart.clean.ui.svc.StayService;
import com.smart.utils.AdUtils;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

public class JunkCleanConfig extends BaseConfig {
    private final static String TAG = "JunkCleanConfig";
    /**
     * Static and public. The task writes it just before starting the notification action, and it
     * holds whole days since the last notice, clamped to 1 through 30.
     */
    public static long junkDuration;

    private Runnable junkCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.log(TAG, "juckCheckTask start");
                ConfigHelper.loadJunkCleanConfig(JunkCleanConfig.this);
                // Returning here sets no alarm and reposts nothing, so checks stop until the next
                // dispatch.
                if (!mainSwitch) {
                    Logger.log(TAG, "juckCheckTask mainSwitch false");
                    return;
                }
                if (!AdUtils.checkPercent(mainPercent)) {
                    Logger.log(TAG, "juckCheckTask mainPercent false");
                    return;
                }
                long lastTime = prefs.getLong("key_junk_clean_time", 0);
                if ((System.currentTimeMillis() - lastTime) < interval) {
                    Logger.log(TAG, "juckCheckTask set alarm by interval");
                    Analytics.sendEvent("junk_clean", "trigger_interval");
                    // With the default interval of 20000 and a last notice at T, a check at T+5000
                    // sets the alarm for T+20000.
                    setAlarm(context, "action_config_junk_file_clean", lastTime + interval);
                    return;
                }
                long lastResetTime = prefs.getLong("key_junk_clean_reset", 0);
                if ((System.currentTimeMillis() - lastResetTime) > 24 * 3600 * 1000) {
                    prefs.edit().putLong("key_junk_clean_count", 0)
                            .putLong("key_junk_clean_reset", System.currentTimeMillis()).apply();
                }
                long lastCount = prefs.getLong("key_junk_clean_count", 0);
                Logger.log(TAG, "juckCheckTask lastCount = " + lastCount);
                if (lastCount >= frequency) {
                    Logger.log(TAG, "juckCheckTask set alarm by one day");
                    Analytics.sendEvent("junk_clean", "trigger_frequency");
                    // The retry is set one day after the last notice, independent of the reset
                    // window.
                    setAlarm(context, "action_config_junk_file_clean", lastTime + 24 * 3600 * 1000);
                    return;
                }
                Logger.log(TAG, "juckCheckTask trigger junk file check condition = " + condition);
                // This test uses the last notice time, so even with a short interval a new notice
                // needs a full day since the previous one; until then the task polls every minute.
                if ((System.currentTimeMillis() - lastTime) > 24 * 3600 * 1000) {
                    // 距上次提醒的天数，限制在1到30之间
                    junkDuration = (System.currentTimeMillis() - lastTime) / (24 * 60 * 60 * 1000);
                    if (junkDuration > 30) {
                        junkDuration = 30;
                    } else if (junkDuration < 1) {
                        junkDuration = 1;
                    }
                    Logger.log(TAG, "juckCheckTask duration = " + junkDuration);
                    StayService.startAction(context, "action_junk_clean_notify");
                    // Recorded after the service action starts, so if startAction throws, nothing
                    // is recorded and the catch retries in a minute.
                    prefs.edit().putLong("key_junk_clean_time", System.currentTimeMillis())
                            .putLong("key_junk_clean_count", lastCount + 1)
                            .apply();
                    Analytics.sendEvent("junk_clean", "trigger_condition");
                    // The next check comes one interval from now.
                    setAlarm(context, "action_config_junk_file_clean", System.currentTimeMillis() + interval);
                } else {
                    postTask(junkCheckTask, 60 * 1000);
                }
            } catch (Exception e) {
                Logger.log(TAG, "junkCheckTask error = " + e);
                postTask(junkCheckTask, 60 * 1000);
            }
        }
    };

    public void init(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("common_config_settings", 0);
        alarmType = 0;
        Logger.log(TAG, "init set alarm");
        // The first check comes one minute after init; the task schedules every later one.
        setAlarm(context, "action_config_junk_file_clean", System.currentTimeMillis() + 60 * 1000);
    }

    public void checkStatus(Context context) {
        Logger.log(TAG, "checkStatus ACTION_CONFIG_JUNK_FILE_CLEAN");
        // A delay of 0 runs the check immediately on the shared worker thread.
        postTask(junkCheckTask, 0);
    }
}
