/*
 * Decides whether to show a phone-boost notification, and reschedules itself with an alarm or a
 * delayed task. initAlarm stores the context and a private preferences handle, picks an RTC_WAKEUP
 * alarm and schedules the boost action one minute ahead. checkStatus posts checkTask at once.
 * checkTask lets ConfigHelper.loadPhoneBoostConfig work on this object, then applies gates in a
 * fixed order: main switch, AdUtils.checkPercent, minimum interval, daily count and memory usage.
 * The preferences hold the last notification time, the daily count and the count's reset time
 * across runs, so initAlarm must run before checkTask uses prefs and context.
 */
package com.smart.clean.mod.boost;

import android.app.AlarmManager;
import android.content.Context;

import com.smart.clean.mod.memory.MemoryScanner;
import com.smart.clean.ui.svc.StayService;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.utils.AdUtils;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

public class PhoneBoostConfig extends BaseConfig  {

    public void initAlarm(Context context)
    {
        this.context = context;
        // prefs holds the time, count and reset keys that checkTask reads and writes.
        prefs = context.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE);
        alarmType = AlarmManager.RTC_WAKEUP;
        Logger.log("PhoneBoostConfig", "init set alarm");
        // The first check is due 60000 ms (one minute) after initialisation.
        setAlarm(context, "action_config_phone_boost", System.currentTimeMillis() + 60000);
    }

    public void checkStatus(Context context)
    {
        Logger.log("PhoneBoostConfig", "checkStatus ACTION_CONFIG_PHONE_BOOST");
        postTask(checkTask, 0);
    }

    /**
     * Each early return in the gates below either sets a new alarm or stops, and only the final
     * fall-through and the error path retry through postTask.
     */
    private Runnable checkTask = new Runnable() {
        public void run() {
            try
            {
                Logger.log("PhoneBoostConfig", "memCheckTask start");
                ConfigHelper.loadPhoneBoostConfig(PhoneBoostConfig.this);
                if (!mainSwitch)
                {
                    Logger.log("PhoneBoostConfig", "memCheckTask mainSwitch false");
                    return;
                }
                if (!AdUtils.checkPercent(mainPercent))
                {
                    Logger.log("PhoneBoostConfig", "memCheckTask mainPercent false");
                    return;
                }
                long millis = System.currentTimeMillis();
                // A missing time reads as 0, so on the first run the elapsed time is huge and the
                // interval gate passes.
                long lastTime = prefs.getLong("key_phone_boost_time", 0l);
                // Too soon after the last notification, so the alarm moves to lastTime + interval;
                // for example, with interval 3600000 and 1000000 ms elapsed, it fires 2600000 ms
                // from now.
                if (millis - lastTime < interval)
                {
                    Logger.log("PhoneBoostConfig", "memCheckTask set alarm by interval");
                    Analytics.report("phone_boost", "trigger_interval");
                    setAlarm(context, "action_config_phone_boost", lastTime + interval);
                    return;
                }

                long lastResetTime = prefs.getLong("key_phone_boost_reset", 0l);
                // 24*3600*1000 is 86400000 ms and fits in an int. The count resets a full day
                // after the last reset, not at midnight.
                if (System.currentTimeMillis() - lastResetTime > 24*3600*1000)
                {
                    prefs.edit().putLong("key_phone_boost_count", 0)
                            .putLong("key_phone_boost_reset", System.currentTimeMillis())
                            .apply();
                }
                long count = prefs.getLong("key_phone_boost_count", 0);
                Logger.log("PhoneBoostConfig", "memCheckTask lastCount = " + count);
                // frequency caps notifications per reset period; for example, frequency 3 and
                // count 3 push the alarm to one day after the last notification.
                if (count >= frequency)
                {
                    Logger.log("PhoneBoostConfig", "memCheckTask set alarm by one day");
                    Analytics.report("phone_boost", "trigger_frequency");
                    setAlarm(context, "action_config_phone_boost", lastTime + 24 * 3600 * 1000);
                    return;
                }
                int percent = MemoryUtils.memoryPercent(MemoryScanner.INSTANCE.getMemoryInfo());
                Logger.log("PhoneBoostConfig", "memCheckTask percent = " + percent + " condition = " + condition);
                // The test is strict, so usage equal to condition (say 80 and 80) shows nothing.
                if (percent > condition)
                {
                    Logger.log("PhoneBoostConfig", "memCheckTask Show Notification");
                    // The time and the incremented count are saved before the service starts, so
                    // later runs see the new notification in the interval and count gates.
                    prefs.edit()
                            .putLong("key_phone_boost_time", System.currentTimeMillis())
                            .putLong("key_phone_boost_count", count + 1)
                            .apply();
                    StayService.startAction(context, "action_phone_boost_notify");
                    Analytics.report("phone_boost", "trigger_condition");
                    setAlarm(context, "action_config_phone_boost", System.currentTimeMillis() + interval);
                    return;
                }
                // Memory usage still below the threshold: check again in a minute.
                postTask(checkTask, 60 * 1000);
            }
            catch (Exception e)
            {
                Logger.log("PhoneBoostConfig", "memCheckTask error " + e);
                // Any exception, including one from the config load or the memory read, retries
                // the whole check after one minute.
                postTask(checkTask, 60 * 1000);
            }
        }
    };
}
