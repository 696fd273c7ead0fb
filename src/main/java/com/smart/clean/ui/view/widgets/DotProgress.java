/*
 * Draws a row of stepCount evenly spaced dots in one colour. Dots with index up to currentStep use
 * the more opaque paint, and the rest use the fainter one. setStep moves that marker and requests
 * a redraw.
 */
package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bubble.shooter.casual.game.booster.R;

public class DotProgress extends View {

    private boolean initialized = false;

    private Paint activePaint;
    private Paint inactivePaint;

    private float dotGap;
    private float dotRadius;

    private int currentStep = -1;

    private final int stepCount;

    public DotProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute indices: 0 step count (3), 1 inactive alpha (63), 2 dot colour (white), 3
        // active alpha (159), 4 dot radius (3 dp).
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DotProgress, 0, 0);
        int inactivePaintAlpha;
        int activePaintAlpha;
        int dotColor;
        try {
            inactivePaintAlpha = typedArray.getInteger(1, 63);
            activePaintAlpha = typedArray.getInteger(3, 159);
            stepCount = typedArray.getInteger(0, 3);
            dotColor = typedArray.getColor(2, 0xFFFFFFFF);
            dotRadius = typedArray.getDimensionPixelSize(4, (int)(getResources().getDisplayMetrics().density * 3f));
        } finally {
            typedArray.recycle();
        }
        // Only the RGB of dotColor is kept. Each paint's alpha comes from its own attribute.
        int r = Color.red(dotColor);
        int g = Color.green(dotColor);
        int b = Color.blue(dotColor);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint.setARGB(inactivePaintAlpha, r, g, b);
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setARGB(activePaintAlpha, r, g, b);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!initialized) {
            initialized = true;
            // Gaps are equal at both ends and between dots, computed once from the first canvas
            // width. For example, width 120 with 3 dots of radius 6 gives (120 - 36) / 4 = 21,
            // with centres at 27, 60 and 93.
            dotGap = (canvas.getWidth() - stepCount * dotRadius * 2)
                            / (stepCount + 1);
        }
        for (int i = 0; i < stepCount; i++) {
            canvas.drawCircle(dotGap + dotRadius + i * (dotGap + dotRadius * 2), canvas.getHeight() / 2, dotRadius, i <= currentStep ? activePaint : inactivePaint);
        }
    }

    public void setStep(int step) {
        // Accepts -1 (no dot active) through stepCount - 1 (all dots active).
        if(step >= stepCount || step < -1) {
            throw new IllegalArgumentException("Step count should be with in [-1"  + (stepCount - 1) + "]");
        }

        currentStep = step;
        postInvalidate();
    }

}
