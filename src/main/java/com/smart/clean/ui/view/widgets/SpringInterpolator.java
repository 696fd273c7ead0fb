package com.smart.clean.ui.view.widgets;

import android.view.animation.Interpolator;

/**
 * A damped spring: the value overshoots 1, swings back and settles. damping is the decay time as a
 * fraction of the animation, frequency the swing speed in radians per animation.
 */
public class SpringInterpolator implements Interpolator {
    private final double damping;
    private final double frequency;

    public SpringInterpolator(double damping, double frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (1 - Math.exp(-input / damping) * Math.cos(frequency * input));
    }
}
