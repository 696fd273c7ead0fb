package com.smart.clean.event;

/**
 * A frame of the cooler's hot-to-primary colour fade.
 */
public class CoolingDownEvent {
    public int color;

    public CoolingDownEvent(int color) {
        this.color = color;
    }
}
