/*
 * Holds the header row of a junk category in an expandable list and animates its arrow when the
 * group opens or closes. The list library calls expand() and collapse(). Each plays a 300 ms half
 * turn about the arrow's center, and setFillAfter keeps the arrow at the final angle once the
 * animation ends.
 */
package com.smart.clean.ui.adp.holder;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class JunkTypeViewHolder extends GroupViewHolder {
    public final ImageView arrow;
    public final TextView junkTypeName;
    public final TextView junkCount;
    public final TextView totalSize;
    public final AppCompatCheckBox checkbox;

    public JunkTypeViewHolder(View itemView) {
        super(itemView);

        arrow = (ImageView) itemView.findViewById(R.id.arrow);
        junkTypeName = (TextView) itemView.findViewById(R.id.junkTypeName);
        junkCount = (TextView) itemView.findViewById(R.id.junkCount);
        totalSize = (TextView) itemView.findViewById(R.id.totalSize);
        checkbox = (AppCompatCheckBox) itemView.findViewById(org.litepal.R.id.checkbox);
    }

    /**
     * Each rotate helper starts at the angle where the other ends. Alternating expand and collapse
     * calls therefore swing the arrow between 180 and 360 degrees without a jump.
     */
    private void rotateToCollapsed() {
        RotateAnimation rotateAnim = new RotateAnimation(
                360.0f, 180.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(300);
        rotateAnim.setFillAfter(true);
        arrow.setAnimation(rotateAnim);
    }

    private void rotateToExpanded() {
        RotateAnimation rotateAnim = new RotateAnimation(
                180.0f, 360.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(300);
        rotateAnim.setFillAfter(true);
        arrow.setAnimation(rotateAnim);
    }

    /**
     * Plays the 360 to 180 degree turn.
     */
    @Override
    public void expand() {
        rotateToCollapsed();
    }

    /**
     * Plays the 180 to 360 degree turn.
     */
    @Override
    public void collapse() {
        rotateToExpanded();
    }
}
