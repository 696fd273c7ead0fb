/*
 * Turns an adapter view type into a new card holder. It inflates the matching layout against the
 * parent without attaching it, then wraps it in the holder class the bind helpers expect. Several
 * view types share one layout and holder.
 */
package com.smart.clean.ui.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.adp.holder.HeaderViewHolder;
import com.smart.clean.ui.view.card.ActionCardHolder;
import com.smart.clean.ui.view.card.AppLockCardHolder;
import com.smart.clean.ui.view.card.AppnextAdHolder;
import com.smart.clean.ui.view.card.BannerHolder;
import com.smart.clean.ui.view.card.ContainerHolder;
import com.smart.clean.ui.view.card.MemoryCardHolder;
import com.smart.clean.ui.view.card.NetworkCardHolder;
import com.smart.clean.ui.view.card.ProgressCardHolder;
import com.smart.clean.ui.view.card.ShimmerAdHolder;
import com.smart.clean.ui.view.card.SimpleAdHolder;
import com.smart.clean.ui.view.card.WemobAdHolder;

public class CardViewHolderFactory {
    // Returns null for view types that have no card layout.
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            // attachToRoot is false because RecyclerView attaches item views itself. The parent is
            // passed only so the layout params resolve.
            holder = new MemoryCardHolder(inflater.inflate(R.layout.c_home_main, parent, false));
        } else if (viewType == 2) {
            holder = new NetworkCardHolder(inflater.inflate(R.layout.c_hint_network, parent, false));
        } else if (viewType == -1) {
            holder = new ContainerHolder(inflater.inflate(R.layout.v_recyle_empty_header, parent, false));
        } else if (viewType == 9
                || viewType == 11
                || viewType == 12) {
            // Types 9, 11 and 12 all get a ProgressCardHolder, the holder type the RAM and storage
            // binders take.
            holder = new ProgressCardHolder(inflater.inflate(R.layout.c_hint_progress, parent, false));
        } else if (viewType == 4
                || viewType == 1004) {
            // Types 4 and 1004 share the medium shimmer ad layout. Types 3 and 15 use the small
            // and big layouts with the same holder class.
            holder = new ShimmerAdHolder(inflater.inflate(R.layout.c_native_ad_medium, parent, false));
        } else if (viewType == 3) {
            holder = new ShimmerAdHolder(inflater.inflate(R.layout.c_native_ad_small, parent, false));
        } else if (viewType == 100) {
            // Types 100, 101, 103, 104 and 105 each build an ActionCardHolder on the same hint
            // layout. Only the binding applied afterwards differs.
            holder = new ActionCardHolder(inflater.inflate(R.layout.c_hint, parent, false));
        } else if (viewType == 101) {
            holder = new ActionCardHolder(inflater.inflate(R.layout.c_hint, parent, false));
        } else if (viewType == 102) {
            holder = new AppLockCardHolder(inflater.inflate(R.layout.c_hint_app_lock, parent, false));
        } else if (viewType == 103) {
            holder = new ActionCardHolder(inflater.inflate(R.layout.c_hint, parent, false));
        } else if (viewType == 105) {
            holder = new ActionCardHolder(inflater.inflate(R.layout.c_hint, parent, false));
        } else if (viewType == 104) {
            holder = new ActionCardHolder(inflater.inflate(R.layout.c_hint, parent, false));
        } else if (viewType == 8
                || viewType == 1008) {
            holder = new BannerHolder(inflater.inflate(R.layout.c_mob_banner_ad_medium, parent, false));
        } else if (viewType == 15) {
            holder = new ShimmerAdHolder(inflater.inflate(R.layout.c_native_ad_big, parent, false));
        } else if (viewType == 106) {
            // Type 106 reuses the app lock layout but wraps it in a HeaderViewHolder, the type
            // bindGameCard takes.
            holder = new HeaderViewHolder(inflater.inflate(R.layout.c_hint_app_lock, parent, false));
        } else if (viewType == 10) {
            holder = new SimpleAdHolder(inflater.inflate(R.layout.c_local_ad_medium, parent, false));
        } else if (viewType == 16
                || viewType == 17) {
            // Types 16 and 17 give the holder bindAppnextNativeCard checks for. Types 18 and 19
            // give the one bindWemobNativeCard checks for, built on the layout that type 10 also
            // uses.
            holder = new AppnextAdHolder(inflater.inflate(R.layout.appnext_ad_medium, parent, false));
        } else if (viewType == 18
                || viewType == 19) {
            holder = new WemobAdHolder(inflater.inflate(R.layout.c_local_ad_medium, parent, false));
        }
        return holder;
    }
}
