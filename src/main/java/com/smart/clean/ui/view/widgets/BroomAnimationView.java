/*
 * Draws a broom, a thin stick ending in a wide head, rotated about the top of the stick by an
 * angle that a ValueAnimator swings back and forth. Each start first releases any earlier
 * animator, so at most one animator drives the angle. stopBroomAnimation lets the sweep end on its
 * own, which fires onAnimOver, while release cancels without a word.
 */
package com.smart.clean.ui.view.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A broom that sweeps from side to side while a clean runs. After stopBroomAnimation the animation
 * ends on its next frame and the listener hears onAnimOver.
 */
public class BroomAnimationView extends View {
    private final Paint stickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private OnAnimOverListener listener;
    private float angle;

    public interface OnAnimOverListener {
        void onAnimOver();
    }

    public BroomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickPaint.setColor(Color.rgb(0x8D, 0x6E, 0x63));
        headPaint.setColor(Color.rgb(0xFF, 0xCA, 0x28));
    }

    public void setOnAnimOverListener(OnAnimOverListener listener) {
        this.listener = listener;
    }

    public void startBroomAnimation() {
        // Releasing first strips the old animator's listeners, so cancelling it does not report an
        // end for a sweep that is being replaced.
        release();
        // Swings between -30 and 30 degrees, one sweep each 600 ms, until stopped.
        animator = ValueAnimator.ofFloat(-30f, 30f);
        animator.setDuration(600);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // With an infinite repeat count and release removing listeners before it cancels, this end
        // arrives only after stopBroomAnimation sets the repeat count to zero.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimOver();
                }
            }
        });
        animator.start();
    }

    /**
     * With no repeat left, the running animation ends on its next frame.
     */
    public void stopBroomAnimation() {
        if (animator != null) {
            animator.setRepeatCount(0);
        }
    }

    /**
     * Cancels the animation without telling the listener.
     */
    public void release() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        // size is half the shorter side. In a 200 x 200 view it is 100, so the stick runs from y
        // 50 to 133 and is about 7 px wide, and the head fills y 133 to 150 and is 50 px wide.
        float size = Math.min(getWidth(), getHeight()) / 2f;
        canvas.save();
        canvas.rotate(angle, cx, getHeight() / 2f - size / 2);
        canvas.drawRect(cx - size / 30, getHeight() / 2f - size / 2, cx + size / 30, getHeight() / 2f + size / 3, stickPaint);
        canvas.drawRect(cx - size / 4, getHeight() / 2f + size / 3, cx + size / 4, getHeight() / 2f + size / 2, headPaint);
        canvas.restore();
    }
}
