package com.smart.clean.res;

import com.bubble.shooter.casual.game.booster.R;

/**
 * The attribute sets that custom views read with obtainStyledAttributes, in the index order those
 * views read them (ascending ids, as obtainStyledAttributes needs).
 */
public class ViewStyleables {

    public static final int[] CycleProgressView = {
            R.attr.cpv0StartAngle, R.attr.cpv1StrokeWidth, R.attr.cpv2Max, R.attr.cpv3Progress,
            R.attr.cpv4TrackColor, R.attr.cpv5ProgressColor, R.attr.cpv6InnerColor, R.attr.cpv7Radius};

    public static final int[] DotProgress = {
            R.attr.dot0StepCount, R.attr.dot1InactiveAlpha, R.attr.dot2DotColor, R.attr.dot3ActiveAlpha,
            R.attr.dot4DotRadius};
}
