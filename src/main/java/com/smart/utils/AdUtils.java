package com.smart.utils;

import android.content.Context;

import java.util.Random;

/**
 * Random rolls behind the remote switches and the ad cards, and a dp conversion.
 * A percent or an ad's priority (the "ctr" of its config entry) is a chance out of 100: 0 never
 * hits, 100 always does. For an ad card a hit makes the whole card clickable rather than only its
 * action button; every name the callers use for that roll goes to hitPercent.
 */
public class AdUtils {

    private static final Random random = new Random();

    /**
     * A random index in [0, count), or -1 when count is not positive.
     */
    public static int randomIndex(int count) {
        return count > 0 ? random.nextInt(count) : -1;
    }

    /**
     * True with a chance of percent out of 100.
     */
    public static boolean hitPercent(int percent) {
        return random.nextInt(100) < percent;
    }

    public static boolean randomHit(int rate) {
        return hitPercent(rate);
    }

    public static boolean checkPercent(int percent) {
        return hitPercent(percent);
    }

    public static boolean checkRate(int rate) {
        return hitPercent(rate);
    }

    public static boolean isClickEnabled(int priority) {
        return hitPercent(priority);
    }

    public static boolean isClickable(int priority) {
        return hitPercent(priority);
    }

    public static boolean isCtrEnabled(int priority) {
        return hitPercent(priority);
    }

    public static boolean isCtrHigh(int priority) {
        return hitPercent(priority);
    }

    public static boolean isHighEcpm(int priority) {
        return hitPercent(priority);
    }

    public static boolean isPriorityAllowed(int priority) {
        return hitPercent(priority);
    }

    public static boolean isWholeViewClickable(int priority) {
        return hitPercent(priority);
    }

    public static boolean isFullClickable(int priority) {
        return hitPercent(priority);
    }

    public static boolean resolvePriority(int priority) {
        return hitPercent(priority);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
