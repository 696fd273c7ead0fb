/*
 * Holds the views of a generic action card row and fills them from resource ids in bind. The
 * constructor looks each view up once. Each bind call then recolors the header and sets the icon
 * and texts, so a recycled row shows only what its latest bind supplied.
 */
package com.smart.clean.ui.view.card;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;

public class ActionCardHolder extends RecyclerView.ViewHolder {
    public final View headerBackground;
    public final ImageView icon;
    public final TextView title;
    public final TextView description;
    public final TextView actionButton;

    public ActionCardHolder(View itemView) {
        super(itemView);
        headerBackground = itemView.findViewById(R.id.headerBg);
        icon = (ImageView) itemView.findViewById(org.litepal.R.id.icon);
        title = (TextView) itemView.findViewById(org.litepal.R.id.title);
        description = (TextView) itemView.findViewById(R.id.description);
        actionButton = (TextView) itemView.findViewById(R.id.actionButton);
    }

    public void bind(int iconResId, int headerBackgroundColorId, int titleResId, int descResId,
                     int buttonTextResId) {
        // The header background must be a GradientDrawable or the cast fails; mutate() gives this
        // row its own drawable state, so recoloring one card does not recolor other views sharing
        // that background.
        int color = itemView.getContext().getResources().getColor(headerBackgroundColorId);
        ((GradientDrawable) headerBackground.getBackground().mutate()).setColor(color);

        icon.setImageResource(iconResId);
        title.setText(titleResId);
        description.setText(descResId);
        actionButton.setText(buttonTextResId);
    }
}
