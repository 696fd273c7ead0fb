/*
 * Binds an app lock card that sets header color, icon and texts from resource ids and also shows
 * up to four icons of apps taken from the lock record store. Each icon is looked up from the
 * record's package name through the package manager. The four slots are cleared on every bind and
 * then filled in record order.
 */
package com.smart.clean.ui.view.card;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.lock.data.db.record.LockRecordStore;
import com.smart.lock.databases.bean.CommLockInfo;

import java.util.List;

public class AppLockCardHolder extends RecyclerView.ViewHolder {
    public final View headerBackground;
    public final ImageView icon;
    public final TextView title;
    public final TextView description;
    public final TextView actionButton;
    /**
     * Fixed icon slots filled left to right by bind; index 3 is the last one.
     */
    public final ImageView[] appIcons = new ImageView[4];

    public AppLockCardHolder(View itemView) {
        super(itemView);
        headerBackground = itemView.findViewById(R.id.headerBg);
        icon = (ImageView) itemView.findViewById(org.litepal.R.id.icon);
        title = (TextView) itemView.findViewById(org.litepal.R.id.title);
        description = (TextView) itemView.findViewById(R.id.description);
        actionButton = (TextView) itemView.findViewById(R.id.actionButton);
        appIcons[0] = (ImageView) itemView.findViewById(R.id.app_icon_1);
        appIcons[1] = (ImageView) itemView.findViewById(R.id.app_icon_2);
        appIcons[2] = (ImageView) itemView.findViewById(R.id.app_icon_3);
        appIcons[3] = (ImageView) itemView.findViewById(R.id.app_icon_4);
    }

    public void bind(int iconResId, int headerBackgroundColorId, int titleResId, int descResId,
                     int buttonTextResId) {
        int color = itemView.getContext().getResources().getColor(headerBackgroundColorId);
        ((GradientDrawable) headerBackground.getBackground().mutate()).setColor(color);
        icon.setImageResource(iconResId);
        title.setText(titleResId);
        description.setText(descResId);
        actionButton.setText(buttonTextResId);

        // Counts filled slots rather than records, so a record whose package is not installed
        // leaves no gap in the row.
        int index = 0;
        // Clear every slot first so a recycled row keeps no icons from an earlier bind when fewer
        // records exist now; an empty record list leaves all four blank.
        for (ImageView appIcon : appIcons) {
            appIcon.setImageDrawable(null);
        }
        List<CommLockInfo> lockInfoList = LockRecordStore.getInstance(itemView.getContext()).getRecords();
        // The loop walks the whole list even after four slots are full, and the index check skips
        // the rest. Example: with six records and the second one uninstalled, the slots get the
        // icons of records one, three, four and five.
        for (int i = 0; i < lockInfoList.size(); i++) {
            // 最多显示4个
            if (index <= 3) {
                CommLockInfo commLockInfo = lockInfoList.get(i);
                try {
                    Drawable apkIconFromPkgName;
                    apkIconFromPkgName = itemView.getContext().getPackageManager().getApplicationIcon(commLockInfo.getPackageName());
                    if (apkIconFromPkgName != null) {
                        appIcons[index].setImageDrawable(apkIconFromPkgName);
                        index++;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing package is only logged and takes no slot.
                    e.printStackTrace();
                }
            }


        }

    }
}
