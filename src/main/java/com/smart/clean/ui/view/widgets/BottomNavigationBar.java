/*
 * Builds one tab for each entry of the icon arrays, each a FrameLayout holding the icon and a red
 * dot badge, and gives every tab equal weight across the bar. showSelected is the one place that
 * records the selected index and swaps every icon between its normal and its selected resource.
 * setSelectedItem, which taps use, also calls the listener, while onPageSelected from the pager
 * only redraws. The icon arrays are kept so that later selections can look up resources by index.
 */
package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: one icon per pager page, the selected one in its selected form, each with a badge
 * dot that can be shown. It follows the pager it listens to; a tap selects the item and tells the
 * listener.
 */
public class BottomNavigationBar extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final List<ImageView> iconViews = new ArrayList<>();
    private final List<View> badgeViews = new ArrayList<>();
    private int[] icons;
    private int[] selectedIcons;
    private int selectedItem;
    private OnItemSelectedListener listener;

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * icons, selectedIcons and badges are read at the same indexes, so the last two need at least
     * as many entries as icons. Earlier tabs are removed first, and the current selection is then
     * reapplied to the new tabs.
     */
    public void setItems(int[] icons, int[] selectedIcons, boolean[] badges) {
        this.icons = icons;
        this.selectedIcons = selectedIcons;
        removeAllViews();
        iconViews.clear();
        badgeViews.clear();
        int badgeSize = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < icons.length; i++) {
            final int position = i;
            FrameLayout item = new FrameLayout(getContext());
            ImageView icon = new ImageView(getContext());
            item.addView(icon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            View badge = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            badge.setBackground(dot);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeSize, badgeSize, Gravity.CENTER);
            // With centred gravity, a left margin shifts the dot right and a bottom margin shifts
            // it up: at density 2 the dot is 16 px and sits 48 px right of and 48 px above the
            // icon's centre.
            badgeParams.leftMargin = 3 * badgeSize;
            badgeParams.bottomMargin = 3 * badgeSize;
            item.addView(badge, badgeParams);
            badge.setVisibility(badges[i] ? VISIBLE : GONE);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItem(position);
                }
            });
            iconViews.add(icon);
            badgeViews.add(badge);
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        showSelected(selectedItem);
    }

    /**
     * position indexes the tabs built by the last setItems call.
     */
    public void setBadgeVisible(int position, boolean visible) {
        badgeViews.get(position).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(int position) {
        showSelected(position);
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public int getSelectedItemIndex() {
        return selectedItem;
    }

    private void showSelected(int position) {
        selectedItem = position;
        for (int i = 0; i < iconViews.size(); i++) {
            iconViews.get(i).setImageResource(i == position ? selectedIcons[i] : icons[i]);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Pager changes update the icons only; the listener hears just taps and setSelectedItem
        // calls.
        showSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
