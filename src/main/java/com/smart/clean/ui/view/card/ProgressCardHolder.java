/*
 * Holds the views of a progress card row, whose root must itself be a FrameLayout. Callers set the
 * title, state text, progress bar, icon and action directly, while setHeaderColor only recolors
 * the header background.
 */
package com.smart.clean.ui.view.card;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;

public class ProgressCardHolder extends RecyclerView.ViewHolder {
    public final View headerBackground;
    public final FrameLayout frame;
    public final TextView title;
    public final TextView cardState;

    public final ProgressBar progressBar;
    public final ImageView cardIcon;
    public final TextView cardAction;

    public ProgressCardHolder(View itemView) {
        super(itemView);
        // The row's root view must be a FrameLayout or this cast fails.
        frame = (FrameLayout) itemView;
        headerBackground = itemView.findViewById(R.id.headerBg);
        title = (TextView) itemView.findViewById(org.litepal.R.id.title);

        cardState = (TextView)itemView.findViewById(R.id.card_state);

        // The progress bar's range and value are left to the caller; nothing here sets them.
        progressBar = (ProgressBar) itemView.findViewById(R.id.card_progressBar);
        cardIcon = (ImageView) itemView.findViewById(R.id.card_icon);
        cardAction = (TextView) itemView.findViewById(R.id.card_action);
    }

    public void setHeaderColor(int headerBackgroundColorId) {
        // Requires a GradientDrawable header background; mutate() confines the new color to this
        // row's drawable instead of state it may share with other rows.
        int color = itemView.getContext().getResources().getColor(headerBackgroundColorId);
        ((GradientDrawable) headerBackground.getBackground().mutate()).setColor(color);
    }
}
