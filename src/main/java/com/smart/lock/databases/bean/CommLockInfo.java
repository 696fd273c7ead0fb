package com.smart.lock.databases.bean;

/**
 * One app in app lock's list.
 */
public class CommLockInfo {
    private final String packageName;

    public CommLockInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
