package com.smart.utils;

import java.io.File;

/**
 * File helpers of the junk cleaner. Both work on a file or a whole directory tree.
 */
public class FileUtils {

    /**
     * Deletes the file, or the directory with everything under it. A missing path is ignored.
     */
    public static void delete(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Bytes held by the file, or by all files under the directory; 0 for a missing path.
     */
    public static long getSize(String path) {
        return path == null ? 0L : getSize(new File(path));
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0L;
        }
        long size = 0L;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
