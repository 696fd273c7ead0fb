package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Snowflakes falling over the view from startSnow to stopSnow. It is activated while it snows.
 */
public class SnowView extends View {
    private static final int FLAKES = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /* x and y of each flake */
    private final float[] flakes = new float[FLAKES * 2];
    private final float radius;

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void startSnow() {
        for (int i = 0; i < flakes.length; i += 2) {
            flakes[i] = random.nextFloat() * getWidth();
            flakes[i + 1] = random.nextFloat() * getHeight();
        }
        setActivated(true);
        invalidate();
    }

    public void stopSnow() {
        setActivated(false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isActivated() || getHeight() == 0) {
            return;
        }
        // Each frame moves every flake down by one radius and wraps it to the top at the bottom.
        for (int i = 0; i < flakes.length; i += 2) {
            flakes[i + 1] = (flakes[i + 1] + radius) % getHeight();
            canvas.drawCircle(flakes[i], flakes[i + 1], radius, paint);
        }
        postInvalidateDelayed(16);
    }
}
