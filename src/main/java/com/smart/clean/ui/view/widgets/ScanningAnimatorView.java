/*
 * Moves a horizontal 3 dp white line between the top and bottom of the view. A ValueAnimator runs
 * a fraction from 0 to 1 and back, 1500 ms each way, and onDraw maps it to a y position. The line
 * is drawn only while an animator exists, so stop both halts the line and clears it.
 */
package com.smart.clean.ui.view.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The battery scan animation: a bright line sweeps down and up over the view until stop().
 */
public class ScanningAnimatorView extends View {
    private Paint paint;
    private ValueAnimator animator;
    private float position;

    public ScanningAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void start() {
        // Stopping first means repeated starts never leave two animators writing position.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null) {
            // The fraction is scaled by the current height: at 0.25 in a 400 px view the line is
            // at y 100.
            float y = position * getHeight();
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
