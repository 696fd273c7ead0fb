/*
 * Declares a single no-argument refresh() callback that returns nothing.
 */
package com.smart.clean.mod;

public interface Refreshable {
    void refresh();
}
