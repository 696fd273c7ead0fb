package com.smart.clean.ui.util;

import com.smart.clean.mod.CollectedItem;

import java.util.List;

/**
 * Decides on the battery saver's figures and on its automatic start.
 */
public class AppOrderHelper {

    /**
     * Minutes of battery life that stopping the given apps gains, as the analysis shows it for a
     * selection: their share of the drain, in percent, of a 6-hour charge (360 minutes), at least 1.
     */
    public static int order(List<CollectedItem> items) {
        double minutes = 0;
        for (CollectedItem item : items) {
            minutes += item.getPercent() * 0.01f * 360f;
        }
        return Math.max(1, (int) minutes);
    }
}
