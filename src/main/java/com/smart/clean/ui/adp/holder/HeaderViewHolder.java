/*
 * Shows a header card in a RecyclerView. The constructor looks up every view once. bind() then
 * tints the card background, sets the icon, title, description and action label, and fills a row
 * of up to four app icons from the games GameGuideManager holds at that moment. bind() may run
 * again each time the holder is reused, and it rewrites every view each time.
 */
package com.smart.clean.ui.adp.holder;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
import com.smart.clean.mod.GameGuideManager;

import java.util.List;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final View headerBg;
    public final ImageView icon;
    public final TextView title;
    public final TextView description;
    public final TextView actionButton;
    /**
     * The number of slots is fixed at four, and bind() walks exactly these four, hiding any slot
     * that has no game behind it.
     */
    public final ImageView[] appIcons = new ImageView[4];

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerBg = itemView.findViewById(R.id.headerBg);
        icon = (ImageView) itemView.findViewById(org.litepal.R.id.icon);
        title = (TextView) itemView.findViewById(org.litepal.R.id.title);
        description = (TextView) itemView.findViewById(R.id.description);
        actionButton = (TextView) itemView.findViewById(R.id.actionButton);

        appIcons[0] = (ImageView) itemView.findViewById(R.id.app_icon_1);
        appIcons[1] = (ImageView) itemView.findViewById(R.id.app_icon_2);
        appIcons[2] = (ImageView) itemView.findViewById(R.id.app_icon_3);
        appIcons[3] = (ImageView) itemView.findViewById(R.id.app_icon_4);
    }

    public void bind(int iconId, int bgColorId, int titleId, SpannableStringBuilder desc, int actionId) {
        // getColor turns the color id into an ARGB value. mutate() gives this view its own
        // drawable, so tinting one header leaves others that share the background unchanged. The
        // cast requires the background to be a GradientDrawable.
        int bgColor = itemView.getContext().getResources().getColor(bgColorId);
        ((GradientDrawable) headerBg.getBackground().mutate()).setColor(bgColor);

        icon.setImageResource(iconId);
        title.setText(titleId);
        description.setText(desc);
        actionButton.setText(actionId);

        List games = GameGuideManager.getInstance().getGames();
        int size = 4;
        // With two games, for example, slots 0 and 1 get icons and slots 2 and 3 become INVISIBLE,
        // which keeps their space in the layout.
        for(int i=0; i<size; ++i) {
            if(i < games.size()) {
                appIcons[i].setVisibility(View.VISIBLE);
                try {
                    // A failure while parsing the URL or starting the Glide load is swallowed, and
                    // the slot stays visible with the image it already had.
                    Glide.with(itemView.getContext()).load(Uri.parse(((GameGuideManager.GameGuide) games.get(i)).getIconUrl())).fitCenter().into(appIcons[i]);
                } catch (Exception e) {
                }
            } else {
                appIcons[i].setVisibility(View.INVISIBLE);
            }
        }
    }
}
