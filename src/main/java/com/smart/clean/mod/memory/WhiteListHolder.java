package com.smart.clean.mod.memory;

import java.util.HashSet;
import java.util.Set;

/**
 * The packages a memory scan leaves out, so they are never listed or stopped. remove(packageName)
 * takes a package out of the scan results from then on; accept(packageName) tells whether it is
 * left out.
 */
public enum WhiteListHolder implements AppFilterListener {
    INSTANCE;

    private final Set<String> packages = new HashSet<>();

    @Override
    public synchronized boolean accept(String packageName) {
        return packages.contains(packageName);
    }

    @Override
    public synchronized void remove(String packageName) {
        packages.add(packageName);
    }
}
