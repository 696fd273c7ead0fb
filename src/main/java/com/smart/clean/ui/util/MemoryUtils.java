/*
 * Turns memory figures into a used percentage and into readable size strings, scaling sizes by
 * powers of 1024.
 */
package com.smart.clean.ui.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.text.DecimalFormat;

public class MemoryUtils {
    /**
     * Used share of total, truncated: 3 GB available out of 8 GB gives 62.5, returned as 62. The
     * division is done in float, so a zero total raises no exception.
     */
    public static int calcPercent(long available, long total) {
        return (int) (100.0f * (total - available) / total);
    }

    public static int memoryPercent(ActivityManager.MemoryInfo memoryInfo) {
        return (int) (100.0f * (memoryInfo.totalMem - memoryInfo.availMem) / memoryInfo.totalMem);
    }

    /**
     * digitGroups is the base-1024 exponent: for 1536, log gives about 1.06, truncated to 1, so
     * 1536/1024 = 1.5 and the result is "1.5KB", with at most one decimal.
     */
    public static String formatSize(long size) {
        if (size <= 0) {
            return "0B";
        } else {
            String[] units = new String[] {"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + units[digitGroups];
        }
    }

    /**
     * Uses the platform formatter, which takes units and locale from the context, unlike
     * formatSize.
     */
    public static String formatUsage(Context context, long availableSize, long totalSize) {
        String usedSize = Formatter.formatFileSize(context, totalSize - availableSize);
        String totalSizeText = Formatter.formatFileSize(context, totalSize);
        return usedSize + "/" + totalSizeText;
    }

    public static String formatMemoryUsage(Context context, ActivityManager.MemoryInfo memoryInfo) {
        String usedSize = Formatter.formatFileSize(context, memoryInfo.totalMem - memoryInfo.availMem);
        String totalSize = Formatter.formatFileSize(context, memoryInfo.totalMem);

        return usedSize + "/" + totalSize;
    }

    /**
     * Uses the same exponent as formatSize but rounds to a whole number and returns the number and
     * unit apart; 1536 gives {"2", "KB"} because half-even rounding turns 1.5 into 2.
     */
    public static String[] splitSize(long size) {
        if (size <= 0) {
            return new String[] {"0", "B"};
        } else {
            String[] units = new String[] {"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            double s = size / Math.pow(1024, digitGroups);
            return new String[] {new DecimalFormat("#,##0").format(s), units[digitGroups]};
        }
    }

    /**
     * Returns only the scaled number and drops the unit: 1536 gives 1.5 and 5 MB gives 5.0.
     */
    public static double sizeInUnit(long size) {
        if (size <= 0) {
            return 0;
        } else {
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            return  size / Math.pow(1024, digitGroups);
        }
    }

    public static int getMemoryUsagePercent(ActivityManager.MemoryInfo memoryInfo) {
        long total = memoryInfo.totalMem;
        return (int) (100.0F * (total - memoryInfo.availMem) / total);
    }
}
