package com.smart.clean.event;

/**
 * The home list was scrolled.
 */
public class ScrollEvent {
    public boolean hasScrolled;
}
