package com.smart.clean.event;

/**
 * A frame of the theme colour animation: the gradient's start and end colours. The single
 * colours that the status bar, navigation bar and tools list take are the start colour.
 */
public class ColorChangeEvent {
    public int startColor;
    public int endColor;
    public int color;
    public int statusBarColor;
    public int navigationColor;

    public ColorChangeEvent(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.color = startColor;
        this.statusBarColor = startColor;
        this.navigationColor = startColor;
    }
}
