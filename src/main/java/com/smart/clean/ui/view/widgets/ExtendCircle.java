/*
 * Pulsing concentric-ring effect: four ring bitmaps are drawn centred in the view, each with its
 * own alpha. One infinitely repeating linear animator runs a value from 0 to 10 every 1.2 s. Its
 * update callback turns that value into four staggered fade-in/fade-out alphas, then invalidates.
 * The animator starts in the constructor, is cancelled on detach and restarted on attach;
 * stopAnimation discards it until startAnimation builds a new one.
 */
package com.smart.clean.ui.view.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bubble.shooter.casual.game.booster.R;

public class ExtendCircle extends View {

    private Bitmap ringBitmap1;
    private Bitmap ringBitmap2;
    private Bitmap ringBitmap3;
    private Bitmap ringBitmap4;

    private ValueAnimator animator;
    private float animatedValue;
    private float viewWidth;
    private float viewHeight;
    private int ringAlpha1;
    private int ringAlpha2;
    private int ringAlpha3;
    private int ringAlpha4;

    public ExtendCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bitmaps are decoded once here at their resource size and drawn unscaled in onDraw.
        ringBitmap1= BitmapFactory.decodeResource(getResources(), R.mipmap.scan_main_1);
        ringBitmap2= BitmapFactory.decodeResource(getResources(), R.mipmap.scan_main_2);
        ringBitmap3= BitmapFactory.decodeResource(getResources(), R.mipmap.scan_main_3);
        ringBitmap4= BitmapFactory.decodeResource(getResources(), R.mipmap.scan_main_4);

        initAnimator();
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0f, 10f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // Ten units per 1200 ms is 120 ms per unit. Each ring is visible for four units (480 ms).
        // From 7 to 10 all four alphas are zero, giving a 360 ms blank before the cycle repeats.
        animator.setDuration(1200);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (float) animation.getAnimatedValue();

                // Ring 1 ramps from 0 to 200 over 0..2, then back to 0 over 2..4. Its peak of 200
                // stays below the 255 alpha maximum.
                if (animatedValue < 2) {
                    ringAlpha1 = (int)(animatedValue * 100);
                } else if (animatedValue < 4) {
                    ringAlpha1 = (int)(400 - animatedValue * 100);
                } else {
                    ringAlpha1 = 0;
                }

                // Rings 2–4 repeat ring 1's ramp, shifted by 1, 2 and 3 units. Their tests are
                // strict, so at the exact peak (e.g. 3 for ring 2) that ring's alpha is 0 for the
                // frame. At 2.5 the four alphas are 150, 150, 50 and 0.
                if (animatedValue > 1 && animatedValue < 3) {
                    ringAlpha2 = (int)((animatedValue - 1) *100);
                } else if (animatedValue > 3 && animatedValue < 5) {
                    ringAlpha2 = (int)(400 - (animatedValue - 1) * 100);
                } else {
                    ringAlpha2 = 0;
                }

                if (animatedValue > 2 && animatedValue < 4) {
                    ringAlpha3 = (int)((animatedValue - 2) *100);
                } else if (animatedValue > 4 && animatedValue < 6) {
                    ringAlpha3 = (int)(400 - (animatedValue - 2) * 100);
                } else {
                    ringAlpha3 = 0;
                }

                if (animatedValue > 3 && animatedValue < 5) {
                    ringAlpha4 = (int)((animatedValue - 3) *100);
                } else if (animatedValue > 5 && animatedValue < 7) {
                    ringAlpha4 = (int)(400 - (animatedValue - 3) * 100);
                } else {
                    ringAlpha4 = 0;
                }

                invalidate();
            }
        });

        // Starts the run at construction; startAnimation finds the animator already built.
        startAnimation();
    }

    public void startAnimation() {
        Log.d("ExtendCircle", "startAnimation");
        if (animator != null) {
            // A running animator is cancelled first, so the run begins again from 0.
            if (animator.isStarted()) {
            animator.cancel();
            }
            animator.start();
        } else {
            // After stopAnimation the field is null, so a new animator is built. initAnimator's
            // own call back into this method then starts it.
            initAnimator();
        }
    }

    public void stopAnimation () {
        Log.d("ExtendCircle", "endAnimation");

        if(animator != null) {
            try {
                animator.cancel();
                // With the field nulled, onAttachedToWindow will not restart the animation; only
                // startAnimation does.
                animator = null;
            } catch (Exception e) {
                Log.d("ExtendCircle", "endAnimation Exception:" + e.toString());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes from value 0 on reattach, unless stopAnimation discarded the animator.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops frame updates while detached; the animator is kept so it can restart on reattach.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float ringWidth1 = ringBitmap1.getWidth();
        float ringHeight1 = ringBitmap1.getHeight();
        float ringWidth2 = ringBitmap2.getWidth();
        float ringHeight2 = ringBitmap2.getHeight();
        float ringWidth3 = ringBitmap3.getWidth();
        float ringHeight3 = ringBitmap3.getHeight();
        float ringWidth4 = ringBitmap4.getWidth();
        float ringHeight4 = ringBitmap4.getHeight();

        Paint circle1paint = new Paint();
        Paint circle2paint = new Paint();
        Paint circle3paint = new Paint();
        Paint circle4paint = new Paint();

        circle1paint.setStyle(Paint.Style.STROKE);
        // For drawBitmap only the paint's alpha matters; it sets each ring's opacity for this
        // frame.
        circle1paint.setAlpha(ringAlpha1);
        circle2paint.setStyle(Paint.Style.STROKE);
        circle2paint.setAlpha(ringAlpha2);
        circle3paint.setStyle(Paint.Style.STROKE);
        circle3paint.setAlpha(ringAlpha3);
        circle4paint.setStyle(Paint.Style.STROKE);
        circle4paint.setAlpha(ringAlpha4);

        //同心圆
        canvas.drawBitmap(ringBitmap1, (viewWidth - ringWidth1)/2, (viewHeight - ringHeight1)/2, circle1paint);
        // Each bitmap is offset by half the spare space, e.g. a 200-px ring in a 300-px view
        // starts at 50.
        canvas.drawBitmap(ringBitmap2, (viewWidth - ringWidth2)/2, (viewHeight - ringHeight2)/2, circle2paint);
        canvas.drawBitmap(ringBitmap3, (viewWidth - ringWidth3)/2, (viewHeight - ringHeight3)/2, circle3paint);
        canvas.drawBitmap(ringBitmap4, (viewWidth - ringWidth4)/2, (viewHeight - ringHeight4)/2, circle4paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Stores the spec sizes, not the final measured size. onDraw centres the rings within
        // these values.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }
}
