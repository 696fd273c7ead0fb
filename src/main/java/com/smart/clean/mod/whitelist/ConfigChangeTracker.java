package com.smart.clean.mod.whitelist;

import android.content.res.Configuration;
import android.content.res.Resources;

class ConfigChangeTracker {

    final Configuration config = new Configuration();
    int density;

    /**
     * config and density keep the last seen values, so each change is reported once and the next
     * call returns false.
     */
    boolean hasChanged(Resources resources) {
        int configChange = config.updateFrom(resources.getConfiguration());
        // changed if the density differs or any of the watched configuration bits changed
        if (density != resources.getDisplayMetrics().densityDpi
                || (configChange & 0x304) != 0) {
            density = resources.getDisplayMetrics().densityDpi;
            return true;
        }
        return false;
    }
}
