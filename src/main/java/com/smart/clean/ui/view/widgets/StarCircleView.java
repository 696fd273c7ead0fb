/*
 * Places a fixed set of stars as fractions of the view's size, with radii between 0.5 and 2 dp.
 * The stars come from a Random with a constant seed, so the layout is the same each time the view
 * is created. onDraw scales them to the current size and adds the offset from setStarOffset.
 */
package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Stars behind the boost rocket. setStarOffset shifts them; a star pushed past an edge comes back
 * in at the opposite one, so an offset running from 0 to the view height loops seamlessly.
 */
public class StarCircleView extends View {
    private static final int STAR_COUNT = 40;
    private final float[] starX = new float[STAR_COUNT];
    private final float[] starY = new float[STAR_COUNT];
    private final float[] starRadius = new float[STAR_COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offsetX;
    private float offsetY;

    public StarCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        float density = getResources().getDisplayMetrics().density;
        Random random = new Random(7);
        for (int i = 0; i < STAR_COUNT; i++) {
            starX[i] = random.nextFloat();
            starY[i] = random.nextFloat();
            starRadius[i] = (0.5f + random.nextFloat() * 1.5f) * density;
        }
    }

    public void setStarOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With a zero side the modulo below would give NaN, so nothing is drawn until the view has
        // a size.
        if (width == 0 || height == 0) {
            return;
        }
        for (int i = 0; i < STAR_COUNT; i++) {
            // The double modulo maps any offset, even a negative one, into 0 to width: a star at
            // 90 in a 100 px view with an offset of -250 lands at ((90 - 250) % 100 + 100) % 100 =
            // 40.
            float x = ((starX[i] * width + offsetX) % width + width) % width;
            float y = ((starY[i] * height + offsetY) % height + height) % height;
            canvas.drawCircle(x, y, starRadius[i], paint);
        }
    }
}
