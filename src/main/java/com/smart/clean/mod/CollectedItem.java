package com.smart.clean.mod;

import android.graphics.drawable.Drawable;

/**
 * One app in the battery drain list: its share, in percent, of the drain that the running apps
 * cause. The natural order puts the biggest drain first.
 */
public class CollectedItem implements Comparable<CollectedItem> {
    /**
     * A system or white-listed app: it is shown to no one as an app to stop.
     */
    public boolean ignored;
    private String packageName;
    private String name;
    private Drawable icon;
    private double percent;

    public CollectedItem(String packageName, String name, Drawable icon, double percent) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.percent = percent;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public double getPercent() {
        return percent;
    }

    @Override
    public int compareTo(CollectedItem another) {
        return Double.compare(another.percent, percent);
    }
}
