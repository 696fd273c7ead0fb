/*
 * Keeps one shared monitor that reads system memory figures through ActivityManager and broadcasts
 * them on the default EventBus. init must run before startPolling, because the timer task uses the
 * ActivityManager and MemoryInfo that init creates. Each tick refills the same MemoryInfo object
 * and posts it inside a MemoryInfoEvent, so getMemoryInfo and every posted event share one object
 * whose values change in place.
 */
package com.smart.clean.mod;

import android.app.ActivityManager;
import android.content.Context;

import com.smart.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryMonitor {
    private static MemoryMonitor instance;
    private Timer timer;
    private Context appContext;
    private static final String TAG = MemoryMonitor.class.getSimpleName();

    private ActivityManager.MemoryInfo memoryInfo;
    private ActivityManager activityManager;

    private MemoryMonitor() {
    }


    public static MemoryMonitor getInstance() {
        if (instance == null) {
            instance = new MemoryMonitor();
        }
        return instance;
    }

    public synchronized void startPolling(long interval) {

        // The null check makes further start calls do nothing once a timer exists; the first tick
        // fires after one full interval, not at once.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Logger.debug(TAG,"run:"+Thread.currentThread().getName());
                        activityManager.getMemoryInfo(memoryInfo);
                        EventBus.getDefault().post(new MemoryInfoEvent(memoryInfo));


                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                }
            }, interval, interval);
        }
    }

    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        memoryInfo = new ActivityManager.MemoryInfo();
        // Fills the snapshot at once, so getMemoryInfo returns real figures before the first tick.
        activityManager.getMemoryInfo(memoryInfo);
    }

    public ActivityManager.MemoryInfo getMemoryInfo(){
        return  memoryInfo;
    }


    public synchronized void start() {
        // Polls every 4000 ms.
        startPolling(4000);
    }



    public static class MemoryInfoEvent {
        public final ActivityManager.MemoryInfo memoryInfo;
        public MemoryInfoEvent(ActivityManager.MemoryInfo memoryInfo) {
            this.memoryInfo = memoryInfo;
        }
    }
}
