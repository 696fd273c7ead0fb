/*
 * Holds the views of a network card row, whose root must itself be a FrameLayout. Callers write
 * the title, upload and download texts directly, while setHeaderColor only recolors the header
 * background.
 */
package com.smart.clean.ui.view.card;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;

public class NetworkCardHolder extends RecyclerView.ViewHolder {
    public final View headerBackground;
    public final FrameLayout frame;
    public final TextView title;
    public final TextView networkUp;
    public final TextView networkDown;
    public final ImageView icon;
    public final TextView actionButton;

    public NetworkCardHolder(View itemView) {
        super(itemView);
        headerBackground = itemView.findViewById(R.id.headerBg);
        // The row's root view must be a FrameLayout or this cast fails.
        frame = (FrameLayout) itemView;
        title = (TextView) itemView.findViewById(org.litepal.R.id.title);

        networkDown = (TextView)itemView.findViewById(R.id.network_down);
        networkUp = (TextView)itemView.findViewById(R.id.network_up);

        icon = (ImageView) itemView.findViewById(org.litepal.R.id.icon);
        actionButton = (TextView) itemView.findViewById(R.id.actionButton);
    }

    public void setHeaderColor(int headerBackgroundColorId) {
        // Requires a GradientDrawable header background; mutate() keeps the color change on this
        // row's drawable instead of on state it may share with other rows.
        int color = itemView.getContext().getResources().getColor(headerBackgroundColorId);
        ((GradientDrawable) headerBackground.getBackground().mutate()).setColor(color);
    }
}
