package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.utils.log.Logger;

/**
 * A circle progress view, which supports the max progress, current progress, and fill color.
 */

public class CycleProgressView extends LinearLayout {


    // Start angle of arc
    private int startAngle;
    // Sweep angle
    private int sweepAngle;
    // stroke width
    private float strokeWidth;
    // Track Color
    private int trackColor;
    // Inner Color
    private int innerColor;
    // Progress color
    private int progressColor;
    // Maximum value of progress
    private int max;
    // current value of progress
    private int progress;

    // paint
    private Paint paint;

    private PaintFlagsDrawFilter drawFilter;

    private RectF arcBounds;
    private Path path;
    private RectF bounds;

    public CycleProgressView(Context context, AttributeSet attrs){
        super(context, attrs);
        setWillNotDraw(false);
        //get attributes
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CycleProgressView, 0, 0);
        int defaultStrokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        try {
            // Indices follow R.styleable.CycleProgressView: 0 start angle (135), 1 stroke width
            // (8 dp), 2 max (100), 3 progress (50), 4 track colour, 5 progress colour, 6 inner
            // colour, 7 radius (0 px). Reordering that array breaks these reads.
            strokeWidth = typedArray.getDimensionPixelSize(1, defaultStrokeWidth);
            max = typedArray.getInt(2, 100);
            progress = typedArray.getInteger(3, 50);
            startAngle = typedArray.getInteger(0, 135);

            // Example: progress 50 of max 100 gives 180 degrees.
            sweepAngle = (int) (progress * 360f / max);

            trackColor = typedArray.getColor(4, Color.argb(64, 0, 0, 0));
            innerColor = typedArray.getColor(6, Color.TRANSPARENT);
            progressColor = typedArray.getColor(5, 0xFFFFFFFF);
            // The drawn size comes from this radius, not from the view's size.
            radius = (float)typedArray.getDimensionPixelSize(7, 0);
        } finally {
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(strokeWidth);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        arcBounds = new RectF();
        path = new Path();
        bounds = new RectF();
    }

    public void setProgress(int progress) {
        // Values outside 0..max, or equal to the current one, are ignored with no redraw.
        if(progress < 0 || progress > this.max || progress == this.progress) {
            return;
        }
        this.progress = progress;
        sweepAngle = (int) (this.progress * 360f / max);
        postInvalidate();
    }

    private float radius;

    //Draw the inner circle, the track and the progress arc
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.debug("CycleProgressView", "startAngle:" + startAngle + ", sweepAngle:" + sweepAngle);
        float width = getWidth();
        float height = getHeight();
        float centerX = width / 2f;
        float centerY = height / 2f;
        // Inset by half the stroke so the stroke's outer edge lies on this.radius; radius 60 with
        // stroke 8 gives a path radius of 56.
        float radius = this.radius - strokeWidth / 2f;

        arcBounds.left = centerX - radius;
        arcBounds.right = centerX + radius;
        arcBounds.top = centerY - radius;
        arcBounds.bottom = centerY + radius;

        paint.setColor(innerColor);
        paint.setStyle(Paint.Style.FILL);
        // Filled first so the track and the arc paint over it.
        canvas.drawCircle(centerX, centerY, this.radius, paint);

        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(trackColor);

        //Draw the big circle, as track.
        canvas.drawCircle(centerX, centerY, this.radius - strokeWidth / 2f, paint);

        // The round caps set in the constructor extend each arc end by half the stroke past the
        // sweep.
        paint.setColor(progressColor);

        //Draw progress arc
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square using the larger measured side.
        int value = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(value, value);
    }

    /**
     * Modify progress color.
     * @param color new progress color
     */
    public void setFillColor(int color) {
        // Changes only the arc colour; the inner and track colours stay as they are.
        progressColor = color;
        postInvalidate();
    }
}
