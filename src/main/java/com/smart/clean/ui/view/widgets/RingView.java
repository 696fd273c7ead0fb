/*
 * Draws a grey track circle and, over it, a coloured arc whose sweep is the percent of a full
 * turn, with the percent as centred text. The size comes from setRadius, in pixels, measured from
 * the view's top-left corner; each setter only stores its value and redraws.
 */
package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring filled clockwise from the top to a percent, with the percent in its middle. Below 60 the
 * ring is blue, 60 to 79 orange, 80 and above red, as in the floating window.
 */
public class RingView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int radius;
    private int percent;

    public RingView(Context context) {
        super(context);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#cfd8dc"));
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#212121"));
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = radius / 5f;
        trackPaint.setStrokeWidth(stroke);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor(percent >= 80 ? "#ea1a62" : percent >= 60 ? "#ff9736" : "#4185f2"));
        // The stroke is a fifth of the radius and the bounds are inset by half of it, so the ring
        // stays inside the 2 * radius square: a radius of 50 gives a 10 px stroke and bounds from
        // 5 to 95.
        bounds.set(stroke / 2, stroke / 2, 2 * radius - stroke / 2, 2 * radius - stroke / 2);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        canvas.drawArc(bounds, -90, 360f * percent / 100, false, ringPaint);
        textPaint.setTextSize(radius * 0.6f);
        // Subtracting half of ascent plus descent puts the visual middle of the text on the centre
        // line.
        canvas.drawText(percent + "%", radius, radius - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
