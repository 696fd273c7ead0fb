/*
 * Ad row for Facebook native ads that swaps the image cover for a media view and sweeps a shimmer
 * image across the card. A 500 ms animator runs only so that its end callback can build the sweep,
 * reading view widths then rather than in the constructor. registerClickables chooses which views
 * the ad responds to.
 */
package com.smart.clean.ui.view.card;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bubble.shooter.casual.game.booster.R;
import com.facebook.ads.MediaView;

import java.util.ArrayList;
import java.util.List;

public class ShimmerAdHolder extends BaseAdHolder {


    public MediaView mediaCover;
    private ImageView shimmer;

    public ShimmerAdHolder(View itemView) {
        super(itemView);
        mediaCover = (MediaView) itemView.findViewById(R.id.media_cover);
        // Shows the media view and hides the static image cover; both must be present in the
        // layout, since neither lookup is null-checked.
        mediaCover.setVisibility(View.VISIBLE);
        imageCover.setVisibility(View.GONE);

        shimmer = (ImageView) itemView.findViewById(R.id.shimmer);
        if (shimmer != null) {
            // The animated values are never read; the animator serves as a 500 ms delay before
            // onAnimationEnd runs.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, itemView.getWidth());
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The start X is minus half the shimmer width minus its width times
                    // |cos(rotation)|. Example: a 100 px shimmer rotated 60 degrees starts at -(50
                    // + 100 * 0.5) = -100 px and runs to the action button's width.
                    try {
                        // sweep the shimmer from fully left of the view across the action button
                        final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(shimmer, View.TRANSLATION_X,
                                (float) -(shimmer.getWidth() / 2 + shimmer.getWidth() * Math.abs(Math.cos(
                                        Math.toRadians((double) shimmer.getRotation())))),
                                actionButton.getWidth());
                        translationAnimator.setDuration(1600);
                        translationAnimator.setInterpolator(new LinearInterpolator());
                        translationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                        translationAnimator.setRepeatMode(ObjectAnimator.RESTART);
                        // Starts the sweep on attach if it is not already running, and cancels it
                        // on detach so the endless loop stops off screen.
                        shimmer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                                if (!translationAnimator.isStarted()) {
                                    translationAnimator.start();
                                }
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                translationAnimator.cancel();
                            }
                        });
                        // A window token means the shimmer is already attached, so the attach
                        // callback will not fire for it and the sweep starts here instead.
                        if (shimmer.getWindowToken() != null) {
                            translationAnimator.start();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.setDuration(500);
            valueAnimator.start();
        }

    }

    /**
     * With creativeEnabled, it registers the whole itemView plus the title, icon, any subtitle,
     * the detail text and the button. Otherwise it registers only the action button. Both branches
     * need a non-null nativeAd.
     */
    public void registerClickables(com.facebook.ads.NativeAd nativeAd, boolean creativeEnabled) {

        if (creativeEnabled && itemView != null) {
            List<View> clickables = new ArrayList<View>();
            clickables.add(title);

            clickables.add(icon);
            if (subTitle != null) {
                clickables.add(subTitle);
            }
            clickables.add(detail);
            clickables.add(actionButton);
            nativeAd.registerViewForInteraction(itemView, clickables);
        } else {
            nativeAd.registerViewForInteraction(actionButton);
        }

    }
}
