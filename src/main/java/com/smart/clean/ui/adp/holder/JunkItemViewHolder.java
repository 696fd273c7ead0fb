/*
 * Holds one junk entry row inside an expandable, checkable list: an icon, a name, a size label and
 * a checkbox, all looked up once in the constructor.
 */
package com.smart.clean.ui.adp.holder;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;

public class JunkItemViewHolder extends CheckableChildViewHolder {
    public final ImageView icon;
    public final TextView name;
    public final TextView size;
    public final AppCompatCheckBox checkbox;

    public JunkItemViewHolder(View itemView) {
        super(itemView);

        icon = (ImageView) itemView.findViewById(R.id.junkIcon);
        name = (TextView) itemView.findViewById(R.id.junkName);
        size = (TextView) itemView.findViewById(R.id.junkSize);
        checkbox = (AppCompatCheckBox) itemView.findViewById(org.litepal.R.id.checkbox);
    }

    /**
     * The checkable-list library reads and toggles a child's checked state through this method, so
     * this row's checkbox is what shows that state.
     */
    @Override
    public Checkable getCheckable() {
        return checkbox;
    }
}
