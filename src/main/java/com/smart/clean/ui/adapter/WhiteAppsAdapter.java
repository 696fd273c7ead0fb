/*
 * Lists apps, each with a checkbox that marks the app as white-listed or not. setApps copies the
 * caller's list and rebinds every row. bind fills in the label and icon from PackageManager and
 * shows the stored white flag. A tap writes the new checkbox state both to the
 * SCNotificationAppInfo and through AppInfoManager.updateWhiteState, so the row and the stored
 * state change together.
 */
package com.smart.clean.ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.notification.AppInfoManager;
import com.smart.clean.mod.notification.SCNotificationAppInfo;

import java.util.ArrayList;
import java.util.List;

public class WhiteAppsAdapter extends RecyclerView.Adapter {
    private PackageManager packageManager;
    /**
     * A private list: setApps clears it and adds the caller's items, so later changes to the
     * caller's list do not show here.
     */
    private List<SCNotificationAppInfo> apps = new ArrayList<>();
    private AppInfoManager whiteListManager;

    public WhiteAppsAdapter(Context context) {
        packageManager = context.getPackageManager();
        // One AppInfoManager serves the whole adapter and is used for every toggle.
        whiteListManager = new AppInfoManager(context);
    }


    public WhiteAppViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i_notification_white_apps, parent, false);
        return new WhiteAppViewHolder(itemView);

    }

    public void bindHolder(WhiteAppViewHolder holder, int position) {
        holder.bind(apps.get(position));
    }

    public void setApps(List<SCNotificationAppInfo> apps) {
        this.apps.clear();
        this.apps.addAll(apps);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WhiteAppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class WhiteAppViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private CheckBox checkBox;

        public WhiteAppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            name = itemView.findViewById(R.id.app_name);
            checkBox = itemView.findViewById(R.id.switch_compat);

        }

        /**
         * Called after the click has already flipped the checkbox, so the value saved is the new
         * state.
         */
        public void toggleWhite(CheckBox checkBox, SCNotificationAppInfo info) {
            if (checkBox.isChecked()) {
                info.setIsWhite(true);

                whiteListManager.updateWhiteState(info.getPackageName(), true);
            } else {
                info.setIsWhite(false);

                whiteListManager.updateWhiteState(info.getPackageName(), false);
            }
        }


        public void bind(final SCNotificationAppInfo info) {

            // The click listener is set again on each bind, before setChecked. Restoring a
            // recycled row's state therefore does not trigger a save.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleWhite(checkBox, info);
                }
            });

            // The label and icon come straight from PackageManager on every bind.
            name.setText(packageManager.getApplicationLabel(info.getAppInfo()));
            checkBox.setChecked(info.isWhite());
            ApplicationInfo applicationInfo = info.getAppInfo();
            Drawable drawable = packageManager.getApplicationIcon(applicationInfo);
            icon.setImageDrawable(drawable);
        }
    }

}
