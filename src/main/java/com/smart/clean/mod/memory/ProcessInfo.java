package com.smart.clean.mod.memory;

/**
 * One running process as listed from the running services: its pid, its uid and the package that
 * owns it.
 */
public class ProcessInfo {
    public int pid;
    public int uid;
    private String packageName;

    public ProcessInfo(int pid, int uid, String packageName) {
        this.pid = pid;
        this.uid = uid;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
