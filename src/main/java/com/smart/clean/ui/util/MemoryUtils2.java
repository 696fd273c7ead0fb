package com.smart.clean.ui.util;

import android.app.ActivityManager;

public class MemoryUtils2 {

    /**
     * Whole percent of RAM in use, truncated. For example, 4000 total with 1000 available gives
     * 75.
     */
    public static int getMemoryUsagePercent(ActivityManager.MemoryInfo memoryInfo) {
        long total = memoryInfo.totalMem;
        return (int) (100.0F * (total - memoryInfo.availMem) / total);
    }
}
