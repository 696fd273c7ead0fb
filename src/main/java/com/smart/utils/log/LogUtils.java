package com.smart.utils.log;

/**
 * The service's name for {@link Logger}.
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
