/*
 * Exposes one shared StatFs snapshot of the external storage directory. refresh must run before
 * the getters; until then, or after any failure, the getters return 0.
 */
package com.smart.clean.mod;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class StorageStats {

    public static final StorageStats INSTANCE = new StorageStats();
    private StatFs statFs;

    private StorageStats() {}

    public void refresh() {
        try {
            statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        } catch (Exception ignored) {}
    }

    public long getAvailableBytes() {
        try {
            // Before API 18 the int results are used instead; casting the first operand to long
            // makes the multiplication use long arithmetic, so large volumes do not overflow int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            }
            return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        } catch (Exception ignored) {}
        return 0;
    }

    public long getTotalBytes() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getTotalBytes();
            }
            return (long) statFs.getBlockCount() * statFs.getBlockSize();
        } catch (Exception ignored) {}
        return 0;
    }
}
