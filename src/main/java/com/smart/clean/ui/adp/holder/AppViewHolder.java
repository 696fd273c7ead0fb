/*
 * Holds the views of one app row in a RecyclerView: an icon, a name label and a checkbox. Each
 * view is looked up once when the holder is built, so binding code can set it directly.
 */
package com.smart.clean.ui.adp.holder;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;

public class AppViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView name;
    public AppCompatCheckBox checkbox;

    public AppViewHolder(View itemView) {
        super(itemView);

        icon = (ImageView) itemView.findViewById(R.id.appIcon);
        name = (TextView) itemView.findViewById(R.id.appName);
        // The checkbox id comes from org.litepal.R, not the app's own R, so the row layout must
        // use that id or the field stays null.
        checkbox = (AppCompatCheckBox) itemView.findViewById(org.litepal.R.id.checkbox);
    }
}
