/*
 * Looks up, once per row, the views that native ad rows have in common, so each SDK-specific
 * subclass only adds its own views and click registration. A lookup whose id the inflated layout
 * lacks leaves that field null, which is why subclasses check some of these fields before use.
 */
package com.smart.clean.ui.view.card;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;

public class BaseAdHolder extends RecyclerView.ViewHolder {
    public ImageView imageCover;
    public ImageView icon;
    public TextView title;
    public TextView subTitle;
    public TextView social;
    public TextView detail;
    public AppCompatButton actionButton;
    public RelativeLayout adChoicesContainer;

    public BaseAdHolder(View itemView) {
        super(itemView);

        imageCover = (ImageView) itemView.findViewById(R.id.image_cover);
        icon = (ImageView) itemView.findViewById(org.litepal.R.id.icon);
        title = (TextView) itemView.findViewById(org.litepal.R.id.title);
        subTitle = (TextView) itemView.findViewById(R.id.sub_title);
        social = (TextView) itemView.findViewById(R.id.social);
        detail = (TextView) itemView.findViewById(R.id.detail);
        // The layout's action view must be an AppCompatButton or this cast fails.
        actionButton = (AppCompatButton) itemView.findViewById(R.id.action_btn);
        adChoicesContainer = (RelativeLayout) itemView.findViewById(R.id.ad_choices_container);
    }
}
