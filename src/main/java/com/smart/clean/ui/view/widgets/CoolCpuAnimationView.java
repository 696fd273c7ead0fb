/*
 * Draws a CPU-cooling gauge: a faint ring and translucent disc, a CPU icon split by a horizontal
 * cut line, and a brighter lower arc with two dots and a chord where that line meets the ring. The
 * cut line sits at y = upY + imageTop, so setUpY moves it. Every size is recomputed in onDraw from
 * the view width alone; the height is never read, so the drawing fills a width-by-width square.
 */
package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bubble.shooter.casual.game.booster.R;

public class CoolCpuAnimationView extends View {

    public static String TAG = "CoolCpuAnimationView";

    Paint paint;

    RectF bounds;
    Path clipPath;

    /**
     * Lit and unlit CPU icons. onDraw shows the lit one below the cut line and the plain one above
     * it.
     */
    Bitmap cpuOnBitmap;
    Bitmap cpuBitmap;
    Rect imageRect;

    /**
     * These geometry fields are overwritten at the start of every onDraw from getWidth(), so
     * values set anywhere else do not last.
     */
    int center;
    int radius;
    int dotRadius;
    int imageLeft;
    int imageTop;
    int innerRadius;
    int thinStrokeWidth;
    int strokeWidth;
    /**
     * Screen density expressed as dpi (density × 160), e.g. 480 at density 3. onDraw turns it into
     * a small extra inset of the ring.
     */
    int densityDpi;
    int ringInset ;
    Context context;

    public CoolCpuAnimationView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CoolCpuAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CoolCpuAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        paint = new Paint();
        bounds = new RectF();
        clipPath = new Path();
        imageRect = new Rect();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        densityDpi = (int)((displayMetrics.density * 160f));
        Log.d(TAG, "dpi" + densityDpi);

        Drawable cpuOnDrawable = context.getResources().getDrawable(R.mipmap.ic_cpucooler_on);
        Drawable cpuDarwable = context.getResources().getDrawable(R.mipmap.ic_cpucooler);
        Drawable cpuOnCurrent = cpuOnDrawable.getCurrent();
        Drawable cpuCurrent = cpuDarwable.getCurrent();
        // getCurrent() unwraps state or level drawables. Both bitmaps are assigned only when both
        // current drawables are BitmapDrawable; otherwise both fields remain null.
        if(cpuOnCurrent instanceof BitmapDrawable && cpuCurrent instanceof BitmapDrawable) {
            cpuOnBitmap = ((BitmapDrawable) cpuOnCurrent).getBitmap();
            cpuBitmap = ((BitmapDrawable) cpuCurrent).getBitmap();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);

        int layoutWidth = getWidth();
        center = Math.round(layoutWidth / 2f);
        dotRadius = Math.round(layoutWidth / 40f);
        // Worked example, width 300 and dpi 480: center 150, dotRadius round(7.5) = 8, radius 150
        // - 8 - 6 = 136, imageLeft 90, imageTop 70, innerRadius 110, thin stroke 4, stroke 3,
        // ringInset 14. Insetting by the dot radius keeps the dots, centred on the ring, inside
        // the view.
        radius = center - dotRadius - Math.round(densityDpi / 80f);
        imageLeft = Math.round(layoutWidth * 0.3f);
        imageTop = Math.round(layoutWidth * 7 / 30f);
        innerRadius = Math.round(layoutWidth * 11 / 30f);
        thinStrokeWidth = Math.round(layoutWidth / 80f);
        strokeWidth = Math.round(layoutWidth / 120f);
        ringInset = center - radius;

        // Translucent white with alpha 0x32, used for both the faint full ring and the inner disc.
        paint.setColor(0x32ffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center, center, innerRadius, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Clip to the band from the cut line down to the bottom of the square, so the thick white
        // ring shows only below the line. save/restore drops the clip before the next steps.
        canvas.save();
        clipPath.reset();
        clipPath.moveTo(0, Math.round(upY + imageTop));
        clipPath.lineTo(center * 2, Math.round(upY + imageTop));
        clipPath.lineTo(center * 2, center * 2);
        clipPath.lineTo(0, center * 2);
        clipPath.close();

        paint.setColor(Color.WHITE);
        canvas.clipPath(clipPath);
        paint.setStrokeWidth(thinStrokeWidth);
        canvas.drawCircle(center, center, radius, paint);
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        // The cut line lies center - y above the centre. asin of that over radius gives the angle
        // whose cosine yields the half-chord. For example, y 70 gives asin(80/136), a half-chord
        // of about 110, and dots at x ≈ 260 and 40. Math.asin returns NaN when y is outside the
        // ring's vertical span.
        canvas.drawCircle((float) (center + radius * Math.cos(Math.abs(0 - Math.asin((radius - (upY + imageTop - ringInset)) / radius)))),
                upY + imageTop,
                dotRadius,
                paint);

        // Mirror dot at the left end of the same chord.
        canvas.drawCircle((float) (center - radius * Math.cos(Math.abs(0 - Math.asin((radius - (upY + imageTop - ringInset)) / radius)))),
                upY + imageTop,
                dotRadius,
                paint);

        // Bounds of the CPU icon, scaled from the ring radius
        imageRect.set(imageLeft, imageTop, imageLeft + radius * 50 / 57, imageTop + radius * 89 / 76);
        // With the sample numbers the icon rect is (90,70)-(209,229). This clip keeps the region
        // from the cut line down to center + radius, where the lit icon is drawn.
        canvas.save();
        clipPath.reset();
        clipPath.moveTo(0, Math.round(upY + imageTop));
        clipPath.lineTo(center + radius, Math.round(upY + imageTop));
        clipPath.lineTo(center + radius, center + radius);
        clipPath.lineTo(0, center + radius);
        clipPath.close();
        canvas.clipPath(clipPath);

        canvas.drawBitmap(cpuOnBitmap, null, imageRect, null);

        canvas.restore();

        // The complementary clip runs from the top edge to the cut line and shows the unlit icon.
        // The two icons together form one image that switches at the line.
        canvas.save();
        clipPath.reset();
        clipPath.moveTo(0, 0);
        clipPath.lineTo(center + radius, 0);
        clipPath.lineTo(center + radius, Math.round(upY + imageTop));
        clipPath.lineTo(0, Math.round(upY + imageTop));
        clipPath.close();
        paint.setColor(Color.WHITE);

        canvas.clipPath(clipPath);

        canvas.drawBitmap(cpuBitmap, null, imageRect, null);

        canvas.restore();

        // Chord joining the two dots. It uses the white paint at the thin stroke width left over
        // from the ring step.
        canvas.drawLine((float) (center - radius * Math.cos(Math.abs(0 - Math.asin((radius - (upY + imageTop - ringInset)) / radius)))),
                upY + imageTop,
                (float) (center + radius * Math.cos(Math.abs(0 - Math.asin((radius - (upY + imageTop - ringInset)) / radius)))),
                upY+ imageTop,
                paint);
    }

    float upY;
    /**
     * Only stores the offset. No redraw is requested, so the new line position appears on the next
     * onDraw.
     */
    public void setUpY(float upY) {
        this.upY = upY;
    }
}
