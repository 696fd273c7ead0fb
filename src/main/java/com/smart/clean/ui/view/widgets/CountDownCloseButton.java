/*
 * Image button that draws a translucent arc over its content. Once startCountDown runs, the arc
 * grows clockwise from 12 o'clock to a full circle over five seconds, then the registered
 * CountDownFinishListener is called. The animator's update callback sets sweepAngle and
 * invalidates; onDraw only reads that value.
 */
package com.smart.clean.ui.view.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class CountDownCloseButton extends AppCompatImageView {


    private int sweepAngle = 0;

    private RectF arcBounds = new RectF();
    private Paint paint;
    private float strokeWidth;

    private ValueAnimator animator;

    public CountDownCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes sure onDraw runs, so the arc is painted over the image.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        strokeWidth = dpToPx(2.0f);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.argb(63, 0, 0, 0));
    }

    private int dpToPx(float dp) {
        // Rounds half away from zero. For example, 2 dp at density 3 gives 6 + 0.5 = 6.5, which
        // truncates to 6.
        return (int) ((dp >= 0 ? 1 : -1) * 0.5f + dp * getContext().getResources().getDisplayMetrics().density);
    }

    public void startCountDown() {
        // Resets to an empty arc and drops any earlier animator, so each call begins a fresh
        // five-second run.
        sweepAngle = 0;
        if (animator != null) {
            animator.cancel();
        }

        animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(COUNT_DOWN_TIME);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                // Maps 0–100 linearly onto 0–360 degrees, e.g. progress 25 gives 90°.
                sweepAngle = (int) (progress * 360f / 100f);
                postInvalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The listener is read only when the run ends, so it may be set after
                // startCountDown.
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        // The radius comes from the padded width and is shrunk by half the stroke so the stroke
        // stays inside. Width 48 with stroke 6 gives radius 21 and arc bounds 3..45. Height only
        // affects centerY.
        float radius = width / 2f - strokeWidth / 2f;
        arcBounds.left = centerX - radius;
        arcBounds.right = centerX + radius;
        arcBounds.top = centerY - radius;
        arcBounds.bottom = centerY + radius;
        // -90 starts the arc at the top, and a positive sweep runs clockwise.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);

    }

    private CountDownFinishListener listener;
    private static final long COUNT_DOWN_TIME = 5000;

    public void setOnCountDownListener(CountDownFinishListener listener) {
        this.listener = listener;
    }

    public interface CountDownFinishListener {
        void onFinished();
    }
}
