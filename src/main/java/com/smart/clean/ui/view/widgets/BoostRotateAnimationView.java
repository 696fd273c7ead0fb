/*
 * Draws the given app icons evenly spaced on a circle around the view's centre and turns that
 * circle once every 1200 ms. setRunningApps fills the icon list and starts a single ValueAnimator
 * whose angle feeds onDraw on each frame. finishAnimation, which also runs on detach, cancels and
 * drops that animator and empties the list, so a later setRunningApps starts a fresh spin.
 */
package com.smart.clean.ui.view.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.smart.clean.mod.memory.RunningAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The icons of the apps being boosted, circling the centre while the boost runs. finishAnimation
 * stops the spin and clears them.
 */
public class BoostRotateAnimationView extends View {
    private final List<Drawable> icons = new ArrayList<>();
    private final int iconSize;
    private ValueAnimator animator;
    private float angle;

    public BoostRotateAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Icons are 40 dp square, converted to pixels once here.
        iconSize = Math.round(40 * getResources().getDisplayMetrics().density);
    }

    public void setRunningApps(List<RunningAppInfo> apps) {
        icons.clear();
        for (RunningAppInfo app : apps) {
            if (app.getIcon() != null) {
                icons.add(app.getIcon());
            }
        }
        // A spin that is already running is kept, so calling again only swaps the icons, and the
        // next frame draws them.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 360);
            animator.setDuration(1200);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    angle = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
    }

    public void finishAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        icons.clear();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        finishAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = icons.size();
        // The circle sits one icon size inside the shorter side: a 300 px view with 80 px icons
        // gives a radius of 150 - 80 = 70.
        float radius = Math.min(getWidth(), getHeight()) / 2f - iconSize;
        for (int i = 0; i < count; i++) {
            // Icon i sits 360 * i / count degrees past the current angle, so four icons are 90
            // degrees apart; with no icons the loop does not run.
            double a = Math.toRadians(angle + 360f * i / count);
            int x = Math.round(getWidth() / 2f + (float) Math.cos(a) * radius) - iconSize / 2;
            int y = Math.round(getHeight() / 2f + (float) Math.sin(a) * radius) - iconSize / 2;
            Drawable icon = icons.get(i);
            icon.setBounds(x, y, x + iconSize, y + iconSize);
            icon.draw(canvas);
        }
    }
}
