package com.smart.clean.mod.memory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the running apps of the last scan for the auto boost and auto saver prompts. setHandler
 * starts a fresh scan through MemoryScanner and sends what 12 to the given handler once it is
 * done; getRunningApps then returns the new list.
 */
public class MemoryCleanManager {
    public static final MemoryCleanManager instance = new MemoryCleanManager();

    private final List<RunningAppInfo> runningApps = new ArrayList<>();

    private MemoryCleanManager() {
    }

    public List<RunningAppInfo> getRunningApps() {
        return new ArrayList<>(runningApps);
    }

    public void setHandler(final Handler handler) {
        MemoryScanner.INSTANCE.startScan(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    runningApps.clear();
                } else if (msg.what == 1) {
                    runningApps.add((RunningAppInfo) msg.obj);
                } else if (msg.what == 2) {
                    // 12: the scan has finished
                    handler.sendEmptyMessage(12);
                }
            }
        });
    }
}
