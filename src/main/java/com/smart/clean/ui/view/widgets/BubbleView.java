/*
 * Draws COUNT white dots in equal slots across the width. The dot at the animator's current
 * integer value is full size and the rest are half size. The animator runs only while the view is
 * actually on screen: it starts when the view becomes shown and stops when the view is hidden or
 * detached.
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
 * Splash progress: a row of bubbles, one of them swelling in turn, for as long as the view is
 * shown.
 */
public class BubbleView extends View {
    private static final int COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofInt(0, COUNT);
    private int swelling;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                swelling = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also checks the parents, and the isStarted test keeps a second visibility event
        // from restarting the cycle.
        if (isShown() && !animator.isStarted()) {
            animator.start();
        } else if (!isShown()) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) COUNT;
        // A 300 x 60 view gives 100 px slots and a full radius of 30, so the dots sit at x 50, 150
        // and 250 with a radius of 30 or 15.
        float radius = Math.min(step, getHeight()) / 2f;
        for (int i = 0; i < COUNT; i++) {
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, i == swelling ? radius : radius / 2, paint);
        }
    }
}
