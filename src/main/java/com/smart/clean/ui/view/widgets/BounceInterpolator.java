package com.smart.clean.ui.view.widgets;

import android.view.animation.Interpolator;

/**
 * Overshoots the end value and swings around it with a dying amplitude: amplitude sets how fast the
 * swing dies out (smaller is faster), frequency how many swings there are.
 */
public class BounceInterpolator implements Interpolator {
    private double amplitude;
    private double frequency;

    public BounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}
