/*
 * Lists running apps with name, process count, memory size and a checkbox, and reports the
 * selection to a SelectionListener. The adapter keeps the same ArrayList the caller passes in,
 * edits it in addApp and returns it from getApps. Each RunningAppInfo's recommended flag serves as
 * the checkbox state. The constructor, addApp and every checkbox click recompute the totals
 * through notifySummary. addApp inserts each new app where Collections.sort would place it.
 */
package com.smart.clean.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RunningAppsAdapter extends RecyclerView.Adapter {

    public interface SelectionListener {
        /**
         * totalNum is the row count and selectedNum the number of checked rows. selectedSize is
         * their summed memSize times 1024, the same scaling the rows use for display.
         */
        void onSelectionChanged(int totalNum, int selectedNum, long selectedSize);
    }

    private ArrayList<RunningAppInfo> apps;
    private SelectionListener listener;

    public RunningAppsAdapter(ArrayList<RunningAppInfo> apps, SelectionListener listener) {
        this.listener = listener;
        this.apps = apps;
        notifySummary();

    }

    /**
     * Walks every app on each call. With no listener nothing is computed, and a listener set later
     * through setListener gets no summary until the next change. Example: two checked apps with
     * memSize 20 000 and 30 000 give 50 000 × 1024 = 51 200 000.
     */
    private void notifySummary() {
        if (listener != null) {
            int selectCount = 0;
            long selectedSize = 0;
            for (RunningAppInfo appInfo : apps) {
                if (appInfo.recommended) {
                    selectCount++;
                    selectedSize += appInfo.memSize;
                }
            }
            listener.onSelectionChanged(apps.size(), selectCount, selectedSize * 1024);
        }else {
            Logger.log("RAAdapter", "onCandidatesChanged is null");
        }
    }

    public ArrayList<RunningAppInfo> getApps() {
        return apps;
    }

    // Inserts the app at its sorted position
    public void addApp(RunningAppInfo newInfo) {

        // Sorting a copy that includes the new item finds its insertion point by the element's
        // compareTo without reordering apps. indexOf uses equals, so the first equal element's
        // position is the one taken.
        List<RunningAppInfo> toSort = new ArrayList<>();
        toSort.addAll(apps);
        toSort.add(newInfo);
        Collections.sort(toSort);
        int pos = toSort.indexOf(newInfo);
        // When the new item sorts last, it is appended and the former last row is also rebound.
        // For example, with 3 rows the item is inserted at 3 and row 2 is refreshed.
        if(pos >= apps.size()) {
            int lastSize = apps.size();
            apps.add(newInfo);
            notifyItemInserted(apps.size() - 1);
            if(lastSize > 0) {
                notifyItemChanged(lastSize - 1);
            }
        }else {
            apps.add(pos, newInfo);
            notifyItemInserted(pos);
        }
        toSort.clear();
        notifySummary();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RunningAppViewHolder viewHolder = (RunningAppViewHolder) holder;
        final RunningAppInfo info = apps.get(position);

        final Context context = holder.itemView.getContext();
        viewHolder.name.setText(info.appName);
        String subtitle = "";
        // More than one pid uses the counting format string with the pid count. One pid or none
        // uses the single-process string.
        if (info.pids.length > 1) {
            subtitle = context.getResources().getString(R.string.running_process_info_format, info.pids.length);
        } else {
            subtitle = context.getResources().getString(R.string.running_process_info_single);
        }

        viewHolder.subtitle.setText(subtitle);
        // memSize is multiplied by 1024 before formatting, the same scaling notifySummary applies.
        // The long literal keeps the product in long arithmetic.
        viewHolder.detail.setText(MemoryUtils.formatSize(info.memSize * 1024L));
        info.loadIcon(viewHolder.icon);

        // setChecked runs before the new listener is attached, and the listener reacts to clicks
        // rather than to check changes. Binding a recycled row therefore never writes into the
        // previous app's flag.
        viewHolder.checkBox.setChecked(info.recommended);
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("RAAdapter", "onClick viewHolder.checkBox:" + viewHolder.checkBox.isChecked());
                // By the time a user click reaches this handler the checkbox has already toggled,
                // so isChecked gives the new state, which is written back to the app's flag.
                info.recommended = viewHolder.checkBox.isChecked();
                notifySummary();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.i_running_app, parent, false);
        return new RunningAppViewHolder(v);

    }

    static class RunningAppViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView subtitle;
        final TextView detail;
        final CheckBox checkBox;
        RunningAppViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            name = view.findViewById(org.litepal.R.id.title);
            subtitle = view.findViewById(R.id.sub_title);
            detail = view.findViewById(R.id.detail);
            checkBox = view.findViewById(R.id.check_mark);
        }
    }


}
