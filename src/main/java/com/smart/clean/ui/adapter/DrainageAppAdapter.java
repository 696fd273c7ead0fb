/*
 * Shows collected items in a RecyclerView as rows with icon, name and checkbox, and keeps a
 * parallel boolean array of selections, all true at start. Tapping a row toggles its checkbox,
 * stores that state at the row's position and reports the new selected count to an optional
 * listener. Callers read back the selected items, or a sweep angle summed from their percents.
 */
package com.smart.clean.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.CollectedItem;
import com.smart.clean.ui.adp.holder.AppViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for a list of selectable apps, all selected at start
 */
public class DrainageAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CollectedItem> apps;
    /**
     * Sized once from the constructor's list; index i holds the state of item i in apps.
     */
    private boolean[] selected;

    private SelectionListener selectionListener;

    public DrainageAppAdapter(List<CollectedItem> drainage) {
        this.apps = drainage;
        this.selected = new boolean[drainage.size()];
        for (int i = 0; i < drainage.size(); i++) {
            selected[i] = true;
        }
    }

    /**
     * Get sweep angle of the selected items, at least 1
     */
    public int getSelectedSweepAngle() {
        double totalSweep = 0;
        for (int i = 0; i < apps.size(); i++) {
            if (selected[i]) {
                // Scales a percent to degrees of a full circle, so an item at 25 percent adds 25 *
                // 0.01 * 360 = 90.
                double increase = apps.get(i).getPercent() * 0.01f * 360f;
                totalSweep += increase;
            }
        }
        // The cast truncates, and with nothing selected the total is 0, so the result is raised to
        // 1.
        int result = (int) totalSweep;
        if (result < 1) {
            result = 1;
        }
        return result;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;

        // Reports the array length as the first count, which is the value the constructor leaves
        // with every entry true; the listener is called directly, so it must not be null.
        selectionListener.onSelectionCountChanged(selected.length);
    }

    /**
     * Get all selected items
     */
    public List<CollectedItem> getSelectedItems() {
        List<CollectedItem> result = new ArrayList<CollectedItem>();
        for (int i = 0; i < apps.size(); i++) {
            if (selected[i]) {
                result.add(apps.get(i));
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppViewHolder appHolder = (AppViewHolder) holder;

        CollectedItem app = apps.get(position);
        Drawable icon = app.getIcon();
        appHolder.icon.setImageDrawable(icon);
        appHolder.name.setText(app.getName());
        appHolder.checkbox.setChecked(selected[position]);
        appHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHolder.checkbox.toggle();

                // Reads the toggled checkbox back so the array follows the view, then recounts the
                // whole array.
                selected[position] = appHolder.checkbox.isChecked();
                if (selectionListener != null) {
                    int selectCount = 0;
                    for (int i = 0; i < selected.length; i++) {
                        if (selected[i]) {
                            selectCount++;
                        }
                    }
                    selectionListener.onSelectionCountChanged(selectCount);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false leaves attaching the row to the parent to RecyclerView.
        return new AppViewHolder(inflater.inflate(R.layout.i_drainage_app, parent, false));
    }

    public interface SelectionListener {
        void onSelectionCountChanged(int countCurSel);
    }
}
