package boost.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

/**
 * Plays the "app stopped" effect over the boost overlay: the app's icon shrinks and fades away
 * while a ring spreads out from where it stood.
 */
public class KillAnimView extends View {
    private Paint paint;
    private float centerX;
    private float centerY;
    private float radius;

    public KillAnimView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    /**
     * Animates the given icon away; the caller restores its alpha, scale and translation before
     * showing the next app in it.
     */
    public void setAppIcon(final ImageView icon) {
        int[] iconLocation = new int[2];
        int[] ownLocation = new int[2];
        icon.getLocationInWindow(iconLocation);
        getLocationInWindow(ownLocation);
        centerX = iconLocation[0] - ownLocation[0] + icon.getWidth() / 2f;
        centerY = iconLocation[1] - ownLocation[1] + icon.getHeight() / 2f;
        final float maxRadius = Math.max(icon.getWidth(), icon.getHeight());

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                icon.setScaleX(1f - fraction);
                icon.setScaleY(1f - fraction);
                icon.setAlpha(1f - fraction);
                radius = maxRadius * fraction;
                paint.setAlpha((int) (255 * (1f - fraction)));
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0 && paint.getAlpha() > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
