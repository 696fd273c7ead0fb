/*
 * Callback pair for accepting or removing apps by package name.
 */
package com.smart.clean.mod.memory;

public interface AppFilterListener {
    boolean accept(String packageName);

    void remove(String packageName);
}
