/*
 * Keeps one shared two-stop gradient that moves between a green pair (index 0) and an orange pair
 * (index 1), broadcasting each intermediate color on the default EventBus. init must run first,
 * because it loads the colors and stores the context that the boost-time checks need. animateTo
 * picks a pair from a percent with a threshold of 70. It does nothing while the last boost
 * recorded in AppSettings is at most five minutes old. Two ValueAnimators move the start and end
 * colors over one second. resetToStart animates back to green, while resetColors jumps there
 * without animating or posting an event.
 */
package com.smart.clean.mod;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.event.ColorChangeEvent;
import com.smart.clean.ui.settings.AppSettings;

import org.greenrobot.eventbus.EventBus;

public class StatusColorManager {

    private static StatusColorManager instance;
    private Context context;


    /**
     * These are parallel arrays indexed by colorIndex; they stay null until init runs.
     */
    public int[] colorsStart;
    public int[] colorsEnd;


    /**
     * Holds the pair the latest animation targets; it changes when an animation starts, not when
     * it finishes.
     */
    private int colorIndex;
    private int currentStartColor;
    private int currentEndColor;

    private ValueAnimator startAnimator;
    private ValueAnimator endAnimator;

    public static StatusColorManager getInstance() {
        if (instance == null) {
            instance = new StatusColorManager();
        }
        return instance;
    }

    public int getCurrentStartColor() {
        return currentStartColor;
    }

    public void init(Context context){
         colorsStart = new int[] {
                 context.getResources().getColor(R.color.green_start),
                 context.getResources().getColor(R.color.orange_start),
        };
         colorsEnd = new int[] {
                 context.getResources().getColor(R.color.green_end),
                 context.getResources().getColor(R.color.orange_end),
        };
        colorIndex = 0;
        currentStartColor = colorsStart[colorIndex];
        currentEndColor = colorsEnd[colorIndex];

        this.context = context;
    }

    /**
     * Returns true only when percent is at least 70 and more than 300000 ms have passed since the
     * last boost, and false if init has not run. For example, 85 with the boost six minutes ago
     * gives true, and 85 with the boost four minutes ago gives false.
     */
    public boolean shouldAnimate(int percent){
        if(context!=null){
            AppSettings appSettings = new AppSettings(context);
            if(appSettings!=null){
                 if (percent < 70) {
                     return false;
                 }
                 long interval = System.currentTimeMillis() - appSettings.getLastBoostTime();
                if (interval > 5 * 60 * 1000) {
                    return true;
                }
            }
        }
        return false;
    }
    public int getCurrentEndColor() {
        return currentEndColor;
    }

    public void animateTo(int percent) {

        if (context == null) {
            return;
        }

        if(context!=null){
            AppSettings appSettings = new AppSettings(context);
            if(appSettings!=null){
                long interval = System.currentTimeMillis() - appSettings.getLastBoostTime();
                // Within five minutes (300000 ms) of a boost the colors are left alone whatever
                // the percent.
                if (interval <= 5 * 60 * 1000) {
                    return;
                }
            }
        }

        int nextColorIndex;
        // For example, 69 selects green (0) and 70 selects orange (1).
        if (percent < 70) {
            nextColorIndex = 0;
        } else {
            nextColorIndex = 1;
        }

        // Returning here keeps repeated calls with the same band from restarting the animation.
        if (nextColorIndex == colorIndex) {
            return;
        }

        // Cancelling stops two animators writing the same field. The new tween starts from the old
        // pair's full color, not the color a cancelled tween had reached.
        if (startAnimator != null) {
            startAnimator.cancel();
        }

        startAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorsStart[colorIndex], colorsStart[nextColorIndex]);
        startAnimator.setDuration(1000);
        // Both animators post on every frame, so each frame usually produces two
        // ColorChangeEvents, each carrying both current colors.
        startAnimator.addUpdateListener(animation -> {
            currentStartColor = (int) animation.getAnimatedValue();
            EventBus.getDefault().post(new ColorChangeEvent(currentStartColor, currentEndColor));
        });
        startAnimator.start();

        if (endAnimator != null) {
            endAnimator.cancel();
        }

        endAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorsEnd[colorIndex], getInstance().colorsEnd[nextColorIndex]);
        endAnimator.setDuration(1000);
        endAnimator.addUpdateListener(animation -> {
            currentEndColor = (int) animation.getAnimatedValue();
            EventBus.getDefault().post(new ColorChangeEvent(currentStartColor, currentEndColor));
        });
        endAnimator.start();

        // Setting the index now means a second call during the tween sees the target band and
        // returns early.
        colorIndex = nextColorIndex;
    }




    /**
     * Acts only when orange is the current target, and it ignores the boost-time window that
     * animateTo checks.
     */
    public void resetToStart() {

        int nextColorIndex;

        nextColorIndex = 0;


        if (colorIndex != 1) {
            return;
        }

        if (startAnimator != null) {
            startAnimator.cancel();
        }

        startAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorsStart[colorIndex], colorsStart[nextColorIndex]);
        startAnimator.setDuration(1000);
        startAnimator.addUpdateListener(animation -> {
            currentStartColor = (int) animation.getAnimatedValue();
            EventBus.getDefault().post(new ColorChangeEvent(currentStartColor, currentEndColor));
        });
        startAnimator.start();

        if (endAnimator != null) {
            endAnimator.cancel();
        }

        endAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorsEnd[colorIndex], getInstance().colorsEnd[nextColorIndex]);
        endAnimator.setDuration(1000);
        endAnimator.addUpdateListener(animation -> {
            currentEndColor = (int) animation.getAnimatedValue();
            EventBus.getDefault().post(new ColorChangeEvent(currentStartColor, currentEndColor));
        });
        endAnimator.start();

        colorIndex = nextColorIndex;
    }

    /**
     * Running animators are not cancelled, so their next frame overwrites these values. This
     * throws if init has not filled the arrays.
     */
    public void resetColors() {
        colorIndex = 0;
        currentStartColor =  colorsStart[colorIndex];
        currentEndColor =  colorsEnd[colorIndex];

    }
}
