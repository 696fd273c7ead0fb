/*
 * Tracks battery state for the app and derives charge, time and junk figures from it. Each
 * BatteryStatusEvent from EventBus reaches onEvent, which stores it in lastStatus; the getters
 * read that snapshot and return zero until the first event arrives. A full battery while plugged
 * in starts a 900-second tickle that posts a TickEvent every minute on the main thread. init must
 * run first: it fetches system services, registers with EventBus, builds the JunkCollector and
 * starts the worker thread that postMonitor uses to refresh the memory factor and the cached junk
 * list under this object's lock.
 */
package com.smart.clean.mod;

import android.content.Context;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.os.PowerProfile;
import com.smart.clean.event.BatteryStatsUpdateEvent;
import com.smart.clean.event.BatteryStatusEvent;
import com.smart.clean.event.TickEvent;
import com.smart.clean.ui.util.ReflectUtils;
import com.smart.utils.log.Logger;

import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Extends PhoneStateListener so it can receive signal-strength callbacks; only
 * onSignalStrengthsChanged writes signalLevel.
 */
public class BatteryMonitor extends PhoneStateListener{
    private static BatteryMonitor instance;
    private Context context;
    private BatteryManager batteryManager;
    private PowerProfile powerProfile;
    private TelephonyManager telephonyManager;
    private PowerManager powerManager;
    private JunkCollector junkCollector;
    /**
     * Null until the first collect finishes; it is only assigned while this object's lock is held.
     */
    private List<CollectedItem> cachedItems;
    private MonitorThread workerThread;
    private Handler workerHandler;
    private Handler mainHandler;
    private BatteryStatusEvent lastStatus;
    /**
     * Only written on API 23 and above, so it stays 0 on older devices.
     */
    private int signalLevel;
    private boolean rescheduleEnabled;
    /**
     * Wall-clock milliseconds when the tickle started; 0 means no tickle is running, and
     * getTickleCountdown relies on that.
     */
    private long lastTickleTime;
    /**
     * Share of free memory from readMemFactor; 0.0 means not yet read or the read failed, and
     * getDrainEstimate then reads it again.
     */
    private double factor;
    private Runnable tickleRunnable;
    private Runnable factorRunnable;
    private Runnable statsRunnable;
    private Runnable monitorRunnable;
    private BatteryMonitor(){
        signalLevel = 0;
        rescheduleEnabled = false;
        lastTickleTime = 0;
        factor = 0.0d;
        mainHandler = new Handler(Looper.getMainLooper());
        // Posts a TickEvent, then reposts itself one minute later while the countdown is above
        // zero; removeCallbacks first drops any other queued copy, so only one stays pending.
        tickleRunnable = new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new TickEvent());
                if(getTickleCountdown() > 0){
                    mainHandler.removeCallbacks(tickleRunnable);
                    mainHandler.postDelayed(tickleRunnable, 60 * 1000L);
                }
            }
        };
        factorRunnable = new Runnable() {
            @Override
            public void run() {
                try{
                    // Moves readMemFactor off the main thread in a new CalculateFactorTask; any
                    // exception from starting the task is dropped.
                    new CalculateFactorTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } catch (Exception e){}
            }
        };
        statsRunnable = new Runnable() {
            @Override
            public void run() {
                try{
                    // Starts a new ReadBatteryStatsTask on the shared pool; any exception from
                    // starting it is dropped.
                    new ReadBatteryStatsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } catch (Exception e){}
            }
        };
        monitorRunnable = new Runnable() {
            @Override
            public void run() {
                try{
                    long now = System.currentTimeMillis();
                    // Runs on the worker thread through postMonitor. It holds the lock that
                    // getJunkList also takes, so a reader waits until this refresh finishes. On an
                    // exception the trace is printed and no BatteryStatsUpdateEvent is posted.
                    synchronized (BatteryMonitor.this){
                        factor = readMemFactor();
                        cachedItems = junkCollector.collect();
                    }
                    Logger.log("BatteryStatusMonitor","monitorTask cost:" + (System.currentTimeMillis() - now) + "ms");
                    EventBus.getDefault().post(new BatteryStatsUpdateEvent());
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Created on the first call; every later call returns the same object.
     */
    public static BatteryMonitor getInstance(){
        if(instance == null){
            instance = new BatteryMonitor();
        }
        return instance;
    }


    // Share of free, buffered and cached memory in the total memory, read from /proc/meminfo.
    private static double readMemFactor(){
        try{
            // Process.readProcLines is reached by reflection. Any failure, such as a missing
            // method or an invoke error, lands in the catch and yields 0.0, which callers treat as
            // not yet read.
            Method method = ReflectUtils.findMethod("android.os.Process", "readProcLines", String.class, String[].class, long[].class);
            // readProcLines fills sizes in the same order as fields, so indexes 0 to 3 hold total,
            // free, buffers and cached.
            String[] fields = new String[]{"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
            long[] sizes = new long[fields.length];
            sizes[0] = 30L;
            sizes[1] = -30L;
            method.invoke(null,"/proc/meminfo", fields, sizes);
            for(int i=0;i<sizes.length;i++){
                Log.d("BatteryStatusMonitor", "outSizes[" + i + "]:" + sizes[i]);
            }
            // Example: total 4,000,000, free 500,000, buffers 100,000 and cached 1,400,000 give
            // 2,000,000 / 4,000,000 = 0.5. The division is in double, so a total of 0 gives
            // Infinity or NaN instead of an exception.
            double factor = (double)(sizes[1] + sizes[2] + sizes[3]) * 1.0 / sizes[0];
            return factor;
        } catch (Exception e){
            return 0.0d;
        }
    }

    private void startTickle(){
        // Recording the start makes the countdown begin at 900. post, not postDelayed, sends the
        // first TickEvent at once.
        lastTickleTime = System.currentTimeMillis();
        mainHandler.post(tickleRunnable);
    }

    private void stopTickle(){
        // Removing the pending runnable ends the chain of reposts, and resetting the time makes
        // getTickleCountdown return 0.
        mainHandler.removeCallbacks(tickleRunnable);
        lastTickleTime = 0;
    }

    public void init(Context context){
        // The application context is stored, so the long-lived singleton holds no reference to the
        // caller's component.
        this.context = context.getApplicationContext();
        batteryManager = (BatteryManager)this.context.getSystemService("batterymanager");
        powerProfile = new PowerProfile(this.context);
        telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
        powerManager = (PowerManager)this.context.getSystemService(Context.POWER_SERVICE);

        // Registration lets onEvent receive BatteryStatusEvent; until one arrives, the getters
        // return their zero defaults.
        EventBus.getDefault().register(this);

        junkCollector = new JunkCollector(context);

        // Creates the worker thread that postMonitor needs; initWorker checks the field, so an
        // existing thread is kept.
        initWorker();
    }

    public int getPlugType(){
        int plugType = 0;
        if(lastStatus != null){
            plugType = lastStatus.plugged;
        }

        return plugType;
    }

    public int getTemperature(){
        int temperature = 0;
        if(lastStatus != null){
            temperature = lastStatus.temperature;
        }

        return temperature;
    }

    public int getChargePercent(){
        int percent = 0;
        if(lastStatus != null){
            // The float division keeps fractions, so level 45 of scale 50 gives 90. The cast
            // truncates, so 99.9 becomes 99.
            percent = (int)((float)lastStatus.level / lastStatus.scale * 100F);
        }

        return percent;
    }

    public boolean isCharging(){
        // Any non-zero plug type (AC, USB or wireless) counts as charging.
        return getPlugType() != 0;
    }

    public int getStandbyEstimate(){
        // AC charging uses 90 per missing percent and any other state 144. At 60% the result is 90
        // * 40 = 3600 on AC and 144 * 40 = 5760 otherwise; a full battery gives 0.
        int multiple = getPlugType() == BatteryManager.BATTERY_PLUGGED_AC ? 90 : 144;
        int left = 100 - getChargePercent();
        return multiple * left;
    }

    public int getDrainEstimate(){
        int e = 0;
        if(lastStatus != null){
            // The factor is read here, synchronously on the calling thread; a failed read leaves
            // it 0, so the next call reads again.
            if(factor == 0.0d){
                factor = readMemFactor();
            }

            // Maps a factor of 0 to 1 onto 0.5 to 1.0. Example: a factor of 0.5 gives 0.75; with
            // level 80 of scale 100 the base is 36 * 0.8 * 60 = 1728, and 0.75 * 1728 truncates to
            // 1296.
            double randomFactor = 0.5d + factor * 0.5d;
            Log.d("BatteryStatusMonitor", "factor():" + randomFactor);
            e = (int)(randomFactor * (36d * lastStatus.level / lastStatus.scale * 60d));
        }
        return e;
    }

    public int getTickleCountdown(){
        int countdown = 0;
        if(lastTickleTime != 0){
            // 900 seconds minus the whole seconds elapsed: 300 s after the start the result is
            // 600. Past 900 s it goes negative, countdown stays 0, and the tickle runnable stops
            // rescheduling.
            long left = 900L - (System.currentTimeMillis() - lastTickleTime) / 1000L;
            if(left >= 0L){
                countdown = (int)left;
            }
        }
        return countdown;
    }

    /**
     * Takes the same lock as both refresh paths, so it waits while a collect is running; the
     * result is null before the first collect.
     */
    public synchronized List<CollectedItem> getJunkList(){
        return cachedItems;
    }

    public void initWorker(){
        // The null check makes repeated calls harmless. HandlerThread.getLooper blocks until the
        // new thread has prepared its Looper, so the handler always gets a real looper.
        if(workerThread == null){
            workerThread = new MonitorThread();
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
    }

    public void postMonitor(){
        // Does nothing before initWorker. Removing first merges repeated requests into one pending
        // refresh.
        if(workerHandler != null){
            workerHandler.removeCallbacks(monitorRunnable);
            workerHandler.post(monitorRunnable);
        }
    }

    /**
     * Runs on the posting thread, the default thread mode. Until lastStatus is replaced at the
     * end, getChargePercent and isCharging still describe the previous event, so every test here
     * compares old with new; assigning lastStatus earlier would make the two the same.
     */
    @Subscribe
    public void onEvent(BatteryStatusEvent event){
        Log.d("BatteryStatusMonitor", "BatteryStatus event");
        if(lastStatus != null){
            int oldPercent = getChargePercent();
            int newPercent = (int)((float)event.level / event.scale * 100F);
            Log.d("BatteryStatusMonitor", "BatteryStatus event, oldPercent:" + oldPercent + ", new Percent:" + newPercent);
            if((!isCharging() && event.plugged == 0 || (!isCharging() || event.plugged == 0) || (newPercent - oldPercent <= 0))){
            }

            // Plugging in at 100% starts the tickle, unplugging stops it, and reaching 100% while
            // already charging starts it too. Example: old 98% charging, new 100% charging takes
            // the last branch.
            if(!isCharging() && event.plugged != 0 && newPercent == 100){
                Log.d("BatteryStatusMonitor", "start start tickle");
                startTickle();
            } else
            if(isCharging() && event.plugged == 0)
                stopTickle();
            else
            if(isCharging() && oldPercent != 100 && newPercent == 100){
                Log.d("BatteryStatusMonitor", "full start tickle");
                startTickle();
            }
        } else {
            // On the first event since startup the tickle starts only if the device is already
            // plugged in and full.
            int newPercent = (int)((float)event.level / event.scale * 100F);
            if(event.plugged != 0 && newPercent == 100){
                Log.d("BatteryStatusMonitor", "first launch --> start start tickle");
                startTickle();
            }
        }
        lastStatus = event;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalstrength)
    {
        super.onSignalStrengthsChanged(signalstrength);
        // The GSM value is only logged; the stored level comes from getLevel, which needs API 23.
        int strength = signalstrength.getGsmSignalStrength();
        Log.d("BatteryStatusMonitor", (new StringBuilder()).append("onSignalStrengthsChanged strength:").append(strength).toString());
        if(Build.VERSION.SDK_INT >= 23){
            signalLevel = signalstrength.getLevel();
        }
    }

    /**
     * HandlerThread named DAM at priority 10, the Android background priority; it runs
     * monitorRunnable.
     */
    private class MonitorThread extends HandlerThread{

        public MonitorThread(){
            super("DAM", 10);
        }
    }

    /**
     * Reads the memory factor on a pool thread; onPostExecute runs on the main thread and stores
     * the result in factor.
     */
    private class CalculateFactorTask extends AsyncTask<Void, Void, Double>{

        @Override
        protected Double doInBackground(Void voids[]){
            android.os.Process.setThreadPriority(10);
            Log.d("BatteryStatusMonitor", "CalculateFactorTask doInBackground");
            return readMemFactor();
        }

        @Override
        protected void onPostExecute(Double result){
            super.onPostExecute(result);
            Log.d("BatteryStatusMonitor", "CalculateFactorTask onPostExecute factor:" + result);
            factor = result;
            // Reposting lastStatus lets subscribers recompute their figures with the new factor.
            // This object receives it as well, but with identical old and new status none of
            // onEvent's tickle branches match.
            if(lastStatus != null)
                EventBus.getDefault().post(lastStatus);
            if(rescheduleEnabled && mainHandler != null){
                mainHandler.removeCallbacks(factorRunnable);
                // Rescheduling happens only when rescheduleEnabled is set. 0x1b7740 ms is
                // 1,800,000 ms, thirty minutes, and removeCallbacks keeps a single run pending.
                mainHandler.postDelayed(factorRunnable, 0x1b7740L);
            }
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            Log.d("BatteryStatusMonitor", "CalculateFactorTask onPreExecute");
        }
    }

    /**
     * Refreshes the cached junk list without touching factor. A failed collect returns false,
     * keeps the old list and posts no update event.
     */
    private class ReadBatteryStatsTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Void...voids){
            android.os.Process.setThreadPriority(10);
            Log.d("BatteryStatusMonitor", "ReadBatteryStatsTask doInBackground");
            Boolean ok = false;

            try{
                synchronized (BatteryMonitor.this){
                    cachedItems = junkCollector.collect();
                }
                ok = true;
            } catch (Exception e){
                e.printStackTrace();
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
            Log.d("BatteryStatusMonitor", "ReadBatteryStatsTask onPostExecute result:" + result);
            if(result){
                EventBus.getDefault().post(new BatteryStatsUpdateEvent());
            }
            // Uses the same thirty-minute reschedule as CalculateFactorTask, and it runs even
            // after a failed read.
            if(rescheduleEnabled && mainHandler != null){
                mainHandler.removeCallbacks(statsRunnable);
                mainHandler.postDelayed(statsRunnable, 0x1b7740L);
            }
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            Log.d("BatteryStatusMonitor", "ReadBatteryStatsTask onPreExecute");
        }
    }
}
