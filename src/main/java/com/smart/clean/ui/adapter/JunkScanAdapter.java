/*
 * Shows a fixed list of five junk categories while a scan runs, each row with an icon, a title and
 * either a spinner or a green check. The constructor builds the rows in display order. The
 * scanning side calls onScanFinished with a JunkType, which flags the first matching row as done
 * and asks the view to rebind it. onBindViewHolder reads that flag to swap the spinner for the
 * check, so a row turns checked only after its type has been reported.
 */
package com.smart.clean.ui.adapter;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.jk.type.JunkType;
import com.smart.clean.ui.adp.items.SelectableJunk;
import com.smart.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class JunkScanAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order, so a row's index here is its adapter position. onBindViewHolder uses
     * each item's childIndex as an image resource and its groupIndex as a string resource.
     */
    private List<SelectableJunk> junkItems = new ArrayList<>();

    /**
     * The order of the add calls fixes the row order: app cache, residual files, ad cache,
     * obsolete APKs, then RAM.
     */
    public JunkScanAdapter() {
        junkItems.add(
                new SelectableJunk(
                        JunkType.APP_CACHE
                        , R.string.system_cache
                        , R.mipmap.cache_garbage
                )
        );

        junkItems.add(
                new SelectableJunk(
                        JunkType.APP_RESIDUAL
                        , R.string.redisual_junk_files
                        , R.mipmap.ic_junk_residual
                )
        );

        junkItems.add(
                new SelectableJunk(
                        JunkType.AD_CACHE
                        , R.string.ad_junk
                        , R.mipmap.ic_junk_ad
                )
        );

        junkItems.add(
                new SelectableJunk(
                        JunkType.OBSOLETE_APK
                        , R.string.apk_clean
                        , R.mipmap.not_installation
                )
        );

        junkItems.add(
                new SelectableJunk(
                        JunkType.RAM_JUNK
                        , R.string.process_clean
                        , R.mipmap.ic_junk_mem
                )
        );
    }

    /**
     * Searches linearly, comparing junkInfo to type by identity. The first match is marked and the
     * loop stops, so index is that row's position. Marking only goes one way, because nothing here
     * sets selected back to false.
     */
    public void onScanFinished(JunkType type) {
        int index = 0;
        for (index = 0; index < junkItems.size(); ++index) {
            SelectableJunk junk = junkItems.get(index);
            if (junk.junkInfo == type) {
                junk.selected = true;
                break;
            }
        }
        Logger.log("SJAdapter", "onScanFinished index:" + index + ", type:"+ type.name());
        // A non-null payload lets the default item animator reuse the same holder for this update
        // instead of cross-fading a new one. The two-argument onBindViewHolder still runs to apply
        // the change.
        notifyItemChanged(index, new Object());
    }

    @Override
    public int getItemCount() {
        return junkItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JunkScanViewHolder viewHolder = (JunkScanViewHolder) holder;
        SelectableJunk junk = junkItems.get(position);

        viewHolder.icon.setImageResource(junk.childIndex);
        viewHolder.title.setText(junk.groupIndex);
        // A selected row's scan has finished, so the spinner is hidden and the check is shown.
        // INVISIBLE rather than GONE keeps the space each view takes, so the row does not shift.
        if (junk.selected) {
            viewHolder.progress.setVisibility(View.INVISIBLE);
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.v_scanning_clean_item, parent, false);
        return new JunkScanViewHolder(v);
    }


    static class JunkScanViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final ProgressBar progress;
        final ImageView checkIcon;

        JunkScanViewHolder(View view) {
            super(view);
            icon = view.findViewById(org.litepal.R.id.icon);
            title = view.findViewById(org.litepal.R.id.title);
            progress = view.findViewById(R.id.progress);
            checkIcon = view.findViewById(R.id.yes);

            // Tints the check drawable green once per holder. SRC_ATOP keeps the drawable's own
            // shape and paints the colour over its opaque pixels.
            checkIcon.setColorFilter(view.getContext().getResources().getColor(R.color.color_green), PorterDuff.Mode.SRC_ATOP);
        }
    }

}
