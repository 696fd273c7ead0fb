/*
 * Spins the fan image about its own centre at a constant speed, one full turn every 600 ms, and
 * mirrors the spin in the view's activated state.
 */
package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The cooler's fan: its image turns until stopFanAnimation or clearAnimation. It is activated
 * while it turns.
 */
public class BoostFanAnimationView extends ImageView {

    public BoostFanAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startFanAnimation() {
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(600);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        // Activated is set before the spin starts and cleared only in stopFanAnimation, so a plain
        // clearAnimation stops the spin but leaves the view activated.
        setActivated(true);
        startAnimation(rotate);
    }

    public void stopFanAnimation() {
        setActivated(false);
        clearAnimation();
    }
}
