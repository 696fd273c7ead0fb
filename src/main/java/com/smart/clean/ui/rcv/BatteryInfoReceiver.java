/*
 * Turns battery broadcasts into EventBus events and keeps the charging-session records in
 * AppSettings. A battery-changed intent is copied field by field into a BatteryStatusEvent,
 * posted, and may start a session. Battery-low posts a bare event, and battery-okay posts one and
 * stamps the charging-ok time. UsbConnectionReceiver applies the same session-start rule to the
 * same settings, so whichever receiver sees the plug first sets the charging flag.
 */
package com.smart.clean.ui.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.smart.clean.event.BatteryLowEvent;
import com.smart.clean.event.BatteryOkayEvent;
import com.smart.clean.event.BatteryStatusEvent;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class BatteryInfoReceiver extends BroadcastReceiver {
    public BatteryInfoReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //当BATTERY_CHANGED的广播的时候才去获取电池参数
        String action = intent.getAction();

        AppSettings appSettings = new AppSettings(context.getApplicationContext());

        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            BatteryStatusEvent batteryStatusEvent = new BatteryStatusEvent();
            // Missing extras fall back to 100 for both level and scale, which reads as full; the
            // percent is level divided by scale, e.g. 45 of 100 is 45%.
            batteryStatusEvent.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
            batteryStatusEvent.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);//获取电量等级最大值
            //得到的plugged值代表充电方式
            batteryStatusEvent.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);//获取充电方式 0为电池  1为AC  2为USB
            // 获取电池总体的健康状况
            batteryStatusEvent.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                    BatteryManager.BATTERY_HEALTH_UNKNOWN);
            // 获取电池状态码
            batteryStatusEvent.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            // 获取此时的电池温度
            batteryStatusEvent.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // 获取此时电池的电压值
            batteryStatusEvent.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // 是否为电池的存在状态
            batteryStatusEvent.present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
            // 获取电池的类型
            batteryStatusEvent.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            // Stamped with the wall-clock time at which the broadcast was handled.
            batteryStatusEvent.timestamp = System.currentTimeMillis();

            Log.d("BatteryInfoReceiver", "level=" + batteryStatusEvent.level +
                    ", scale=" + batteryStatusEvent.scale +
                    ", plugged=" + batteryStatusEvent.plugged +
                    ", health=" + batteryStatusEvent.health +
                    ", status=" + batteryStatusEvent.status +
                    ", temperature=" + batteryStatusEvent.temperature +
                    ", voltage=" + batteryStatusEvent.voltage +
                    ", present=" + batteryStatusEvent.present +
                    ", technology=" + batteryStatusEvent.technology);
            // Posted on every battery-changed broadcast, before any session bookkeeping, so
            // subscribers get readings whether or not a session starts.
            EventBus.getDefault().post(batteryStatusEvent);
            if (appSettings != null) {
                // Records a session start only when plugged in while settings show not charging.
                // Later broadcasts leave it alone until something clears the flag.
                if (!appSettings.isCharging() && batteryStatusEvent.plugged != 0) {
                    Logger.log("BatteryInfoReceiver", "set charging start");
                    appSettings.setCharging(true);
                    appSettings.saveChargingStartTime();
                    appSettings.setBatteryStartPercent(batteryStatusEvent.level);
                    // Plugging in at a full battery also records the charging-ok time at once,
                    // because this branch won't run again while the charging flag stays set.
                    if (batteryStatusEvent.level == 100) {
                        Logger.log("BatteryInfoReceiver", "set charging ok");
                        appSettings.saveChargingOkTime();
                    }
                }
            }

        } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
            EventBus.getDefault().post(new BatteryLowEvent());
        } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
            // ACTION_BATTERY_OKAY follows the end of a low-battery state, so the charging-ok time
            // is also stamped here, plugged in or not.
            EventBus.getDefault().post(new BatteryOkayEvent());
            if (appSettings != null) {
                appSettings.saveChargingOkTime();
            }
        }
    }
}
