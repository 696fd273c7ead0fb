package com.smart.utils;

import android.content.Context;

import java.util.Random;

/**
 * Random rolls for remote percents and ad picks, and a dp conversion.
 */
public class AdUtils {

    private static final Random RANDOM = new Random();

    /**
     * A random index in [0, n), or -1 when n is not positive.
     */
    public static int randomIndex(int n) {
        return n > 0 ? RANDOM.nextInt(n) : -1;
    }

    /**
     * True with probability percent / 100: never at 0 or below, always at 100 or above.
     */
    public static boolean checkPercent(int percent) {
        return RANDOM.nextInt(100) < percent;
    }

    public static boolean hitPercent(int percent) {
        return checkPercent(percent);
    }

    public static boolean randomHit(int rate) {
        return checkPercent(rate);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
