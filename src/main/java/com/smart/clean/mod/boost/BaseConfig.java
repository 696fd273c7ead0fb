/*
 * Holds the state and helpers the feature configs share: the Context and prefs each subclass sets
 * in init, the tunables ConfigHelper overwrites, one-shot alarms aimed at ConfigInfoReceiver, and
 * a single background HandlerThread for delayed tasks.
 */
package com.smart.clean.mod.boost;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.smart.clean.ui.rcv.ConfigInfoReceiver;

public abstract class BaseConfig {
    protected Context context;
    protected SharedPreferences prefs;
    /**
     * Static, so every subclass posts onto the same thread and Handler, both created on the first
     * postTask.
     */
    protected static Handler workHandler;
    protected static CommonWorkThread workThread;
    public int alarmType;
    /**
     * These defaults hold until a remote load succeeds. interval is in milliseconds (20 s) and
     * frequency is a per-window cap.
     */
    public boolean mainSwitch = true;
    public int mainPercent = 100;
    public int frequency = 3;
    public long interval = 20 * 1000;
    public int condition = 90;

    protected void setAlarm(Context context, String action, long timeMillis) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent cancelIntent = new Intent(context, ConfigInfoReceiver.class);
        cancelIntent.setAction(action);
        // Broadcast PendingIntents that differ by action are distinct, so each action keeps its
        // own alarm, and cancelling first leaves at most one pending. RTC fires on wall-clock time
        // and does not wake the device.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(intent);
        manager.set(AlarmManager.RTC, timeMillis, intent);
    }

    protected void postTask(Runnable task, long delayMillis) {
        if (workThread == null) {
            workThread = new CommonWorkThread();
            workThread.start();
        }
        if (workHandler == null) {
            // getLooper blocks until the newly started thread has prepared its looper.
            workHandler = new Handler(workThread.getLooper());
        }
        workHandler.postDelayed(task, delayMillis);
    }

    protected void saveString(final String key, final String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    protected String getString(String key) {
        if (prefs != null && prefs.contains(key)) {
            // Returns null both when the key is absent and when prefs has not been set yet.
            return prefs.getString(key, null);
        }
        return null;
    }

    private final class CommonWorkThread extends HandlerThread {
        public CommonWorkThread() {
            super("CommonWorkThread", Process.THREAD_PRIORITY_BACKGROUND);
        }
    }
}
