/*
 * Shows one RecyclerView row per RunningAppInfo entry, each inflated from b_sheet_item and filled
 * with the app's icon, name and formatted memory size. The constructor stores the caller's list
 * reference rather than a copy, so later changes to that list appear only after the caller sends a
 * notify call.
 */
package com.smart.clean.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.util.MemoryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display list of running apps
 */

public class AppListAdapter2 extends RecyclerView.Adapter {
    private List<RunningAppInfo> apps = new ArrayList<>();

    /**
     * Replaces the empty default list with the caller's list; a null argument would make
     * getItemCount fail with a NullPointerException.
     */
    public AppListAdapter2(List<RunningAppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder below only ever returns AppViewHolder
        // instances.
        AppViewHolder s = (AppViewHolder) holder;
        apps.get(position).loadIcon(s.iconView);
        s.nameView.setText(apps.get(position).appName);
        // The 1024L factor makes the multiplication long arithmetic, so large sizes cannot
        // overflow int; e.g. memSize 2048 passes 2097152 to formatSize.
        s.sizeView.setText(MemoryUtils.formatSize(apps.get(position).memSize * 1024L));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.b_sheet_item, parent, false);
        return new AppViewHolder(v);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        TextView sizeView;
        TextView nameView;
        ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            // The three child views are looked up once per holder, so each bind only sets their
            // content without searching the layout again.
            sizeView = (TextView) itemView.findViewById(R.id.app_size);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            iconView = (ImageView) itemView.findViewById(R.id.bottom_sheet_item_icon);
        }
    }
}
