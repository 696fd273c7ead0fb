/*
 * Measures upload and download speed by sampling TrafficStats byte counters at a fixed interval
 * and posting formatted rates as NetworkSpeedEvent on the default EventBus. init stores the
 * starting counters as baselines, split into mobile and non-mobile receive and transmit. start
 * runs a Timer whose ticks hand work to the main thread, where updateTraffic diffs the counters
 * against the baselines, turns the differences into bytes per second, and replaces the baselines.
 * init should run before start; otherwise the baselines are 0 and the first tick reports the whole
 * counter totals as speed.
 */
package com.smart.clean.mod;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smart.clean.event.NetworkSpeedEvent;
import com.smart.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkSpeedMonitor {
    double intervalMillis = 2000;
    static NetworkSpeedMonitor instance;


    private Timer timer;
    private Context appContext;
    private long totalBytes;
    private long mobileRxBytes = 0;
    private long mobileTxBytes = 0;
    private long otherRxBytes = 0;
    private long otherTxBytes = 0;
    DecimalFormat formatter = new DecimalFormat("0.00");
    private String uploadSpeedText;
    private String downloadSpeedText;

    private Handler handler = new Handler(Looper.getMainLooper());

    double mobileTxRate;
    double otherTxRate;
    double mobileRxRate;
    double otherRxRate;

    /**
     * Takes bytes per second and shows two decimals: at 1048576 or more it uses MB/s, otherwise
     * KB/s. For example, 2097152 gives "2.00MB/s", 1536 gives "1.50KB/s", and 512 gives
     * "0.50KB/s".
     */
    private String formatSpeed(double speed) {
        String speedStr;
        if(speed>=1024*1024){
            speedStr = formatter.format((speed / (1024 * 1024)))+"MB/s";
        }else{
            speedStr = formatter.format((speed / (1024)))+"KB/s";
        }

        Log.d("NetworkSpeedMonitor",speedStr+"");

        return speedStr;
    }


    public static NetworkSpeedMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkSpeedMonitor();
        }
        return instance;
    }



    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            // The delay of 0 makes the first tick run at once; posting through the main-looper
            // handler means updateTraffic and the speed fields are only touched on the main
            // thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            updateTraffic();
                            uploadSpeedText = formatSpeed(mobileTxRate + otherTxRate);
                            downloadSpeedText = formatSpeed(mobileRxRate + otherRxRate );
                            EventBus.getDefault().post(new NetworkSpeedEvent(uploadSpeedText,downloadSpeedText));
                        }
                    });
                }
            }, 0, (long) intervalMillis);
        }
    }

    private void initTrafficCounters() {
        try {
            mobileRxBytes = TrafficStats.getMobileRxBytes();
            mobileTxBytes = TrafficStats.getMobileTxBytes();
            otherRxBytes = TrafficStats.getTotalRxBytes() - mobileRxBytes;
            otherTxBytes = TrafficStats.getTotalTxBytes() - mobileTxBytes;
            totalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
           } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }

    private static final String TAG = "NetworkSpeedMonitor";

    private void updateTraffic() {
        Logger.debug(TAG, "start ...");

        long totalTxBytes = 0;
        long totalRxBytes = 0;
        try {
            totalRxBytes = TrafficStats.getTotalRxBytes();
            totalTxBytes = TrafficStats.getTotalTxBytes();
             } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }

        long otherTotalBytes = totalRxBytes + totalTxBytes;
        double otherTotalRate = 1000 * (otherTotalBytes - totalBytes) / intervalMillis;
        totalBytes = otherTotalBytes;

        long otherMobileRxBytes = 0;
        long otherMobileTxBytes = 0;
        try {
            otherMobileRxBytes = TrafficStats.getMobileRxBytes();
            otherMobileTxBytes = TrafficStats.getMobileTxBytes();
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }

        // Non-mobile traffic is the total minus the mobile part. If a read fails, the locals stay
        // 0 and are stored as baselines, so the next delta is measured from 0.
        long currentOtherRxBytes = totalRxBytes - otherMobileRxBytes;
        long currentOtherTxBytes = totalTxBytes - otherMobileTxBytes;

        long mobileRx = otherMobileRxBytes - mobileRxBytes;
        long mobileTx = otherMobileTxBytes - mobileTxBytes;
        long otherRx = currentOtherRxBytes - otherRxBytes;
        long otherTx = currentOtherTxBytes - otherTxBytes;

        // Each rate assumes the ticks are exactly intervalMillis apart, because elapsed time is
        // not measured. For example, 4096 bytes received over the 2000 ms interval gives
        // 1000*4096/2000 = 2048 bytes per second, shown as "2.00KB/s".
        mobileRxRate = 1000 * mobileRx / intervalMillis;
        mobileTxRate = 1000 * mobileTx / intervalMillis;
        otherRxRate = 1000 * otherRx / intervalMillis;
        otherTxRate = 1000 * otherTx / intervalMillis;

        // The current readings become the baselines for the next tick's deltas.
        mobileRxBytes = otherMobileRxBytes;
        mobileTxBytes = otherMobileTxBytes;
        otherRxBytes = currentOtherRxBytes;
        otherTxBytes = currentOtherTxBytes;
        Logger.debug(TAG, "stop ...");
    }

    public void start() {
        startTimer();
    }

    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        initTrafficCounters();

    }

    /**
     * Nulling the timer lets start create a new one. The baselines are kept, so the first delta
     * after a restart covers all traffic since the last tick.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns null until the first tick has formatted a value.
     */
    public String getUploadSpeedText() {
        return uploadSpeedText;
    }

    public String getDownloadSpeedText() {
        return downloadSpeedText;
    }
}
