/*
 * Row holder that exposes the FrameLayout with id banner_container so callers can add a banner
 * view into it.
 */
package com.smart.clean.ui.view.card;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.bubble.shooter.casual.game.booster.R;

public class BannerHolder extends RecyclerView.ViewHolder {
    public final FrameLayout bannerContainer;

    public BannerHolder(View itemView) {
        super(itemView);
        bannerContainer = (FrameLayout) itemView.findViewById(R.id.banner_container);
    }
}
