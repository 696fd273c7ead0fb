/*
 * Runs a scan on its own background HandlerThread and reports results to a JunkScanListener. The
 * constructor starts the thread, startScan posts one runnable that calls doInBackground and then
 * postResult, and stopScan detaches the listener and ends the thread. Every notification checks
 * the listener and the thread state under one lock, so no callback reaches the listener after
 * stopScan or postResult.
 */
package com.smart.clean.mod.junk.scan;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.smart.clean.mod.jk.type.BaseJunkInfo;
import com.smart.clean.mod.jk.type.JunkType;

public abstract class BaseJunkScanTask<Params, Progress, Result> {

    private JunkScanListener listener;
    protected Context context;
    private HandlerThread thread;
    private Handler handler;
    private boolean cancelled = false;
    /**
     * Guards listener so it cannot be cleared while a callback is being delivered.
     */
    private final Object lock = new Object();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Result r = doInBackground();
            postResult(r);
        }
    };

    public BaseJunkScanTask(JunkScanListener listener, Context context, String threadName) {
        synchronized (lock) {
            this.listener = listener;
        }
        // Keeps the application context, so a task that outlives an Activity does not hold on to
        // it.
        this.context = context.getApplicationContext();

        this.thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
    }

    protected abstract Result doInBackground(Void... voids);

    public void stopScan() {
        synchronized (lock) {
            listener = null;
        }

        try {
            handler.removeCallbacks(runnable);
            thread.interrupt();
            thread.quit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void notifyJunkFound(BaseJunkInfo junkInfo) {
        synchronized (lock) {
            // Callbacks run on the scan thread, not the main thread.
            if (listener != null && !isCancelled())
                listener.onJunkFound(junkInfo);
        }
    }

    protected void notifyCategoryDone(JunkType type) {
        synchronized (lock) {
            if (listener != null && !isCancelled())
                listener.onCategoryDone(type);
        }
    }

    protected void notifyFinished() {
        synchronized (lock) {
            if (listener != null && !isCancelled())
                listener.onScanFinished();
        }
    }

    protected void postResult(Result result) {
        synchronized (lock) {
            // Clears the listener once the work is done, so any later notify call does nothing.
            listener = null;
        }
    }

    public void startScan() {
        // Each call queues one more run on the same thread; stopScan's removeCallbacks drops any
        // run that is still waiting.
        handler.post(runnable);
    }

    /**
     * True once the thread has stopped or been interrupted. stopScan does both.
     */
    boolean isCancelled() {
        return !thread.isAlive() || thread.isInterrupted();
    }
}
