package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * A charge-stage indicator: grey while its stage is ahead, blinking amber while it runs, green
 * once it is done.
 */
public class BlinkImageView extends ImageView {

    public BlinkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showInactive();
    }

    public void showInactive() {
        setColorFilter(Color.parseColor("#9e9e9e"));
    }

    public void showComplete() {
        setColorFilter(Color.parseColor("#43a047"));
    }

    /** Blinks in amber; a blink already running goes on. */
    public void startBlink() {
        setColorFilter(Color.parseColor("#ffb300"));
        if (getAnimation() == null) {
            AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
            blink.setDuration(600);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            startAnimation(blink);
        }
    }

    public void stopBlink() {
        clearAnimation();
    }
}
