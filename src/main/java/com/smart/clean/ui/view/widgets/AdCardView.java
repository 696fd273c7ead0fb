package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;

/**
 * Card for one native ad: icon, title, subtitle and action button from R.layout.v_ad_card. The
 * caller fills the texts and icon, adds the AdChoices view and registers the button for clicks.
 */
public class AdCardView extends RelativeLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView actionButton;

    public AdCardView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.v_ad_card, this, true);
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        actionButton = (TextView) findViewById(R.id.action_btn);
    }

    public void setAdTitle(String title) {
        titleView.setText(title);
    }

    public void setAdSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }

    public void setAdActionText(String actionText) {
        actionButton.setText(actionText);
    }

    public ImageView getAdIconView() {
        return iconView;
    }

    public View getActionButton() {
        return actionButton;
    }
}
