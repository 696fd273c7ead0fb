/*
 * Stand-in for Google Play services' Status, as the Tag Manager stand-in hands it back: success or
 * failure of a container load.
 */
package com.google.android.gms.common.api;

public final class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
