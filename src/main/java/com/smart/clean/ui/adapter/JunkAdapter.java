/*
 * Shows junk as expandable groups (MultiCheckJunkTypeItem) with checkable child rows
 * (BaseJunkInfo), built on the thoughtbot expandable-check RecyclerView adapter. Expand and
 * collapse are mirrored into each group's selected flag, which decides whether a group checkbox
 * click also refreshes the child rows. Group and child checkbox clicks both write the selection
 * into the BaseJunkInfo objects, refresh the affected rows with a non-null payload and post a
 * JunkSelectionEvent.
 */
package com.smart.clean.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.event.JunkSelectionEvent;
import com.smart.clean.mod.jk.type.BaseJunkInfo;
import com.smart.clean.ui.adp.holder.JunkItemViewHolder;
import com.smart.clean.ui.adp.holder.JunkTypeViewHolder;
import com.smart.clean.ui.adp.items.MultiCheckJunkTypeItem;
import com.smart.clean.ui.util.MemoryUtils;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePalApplication;

public class JunkAdapter extends com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter {

    /**
     * Every group must be a MultiCheckJunkTypeItem, since the listener and bindJunkGroup cast to
     * it.
     */
    public JunkAdapter(List groups) {
        super(groups);
        setOnGroupExpandCollapseListener(new com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener() {

            @Override
            public void onGroupExpanded(ExpandableGroup group) {
                ((MultiCheckJunkTypeItem) group).selected = true;
            }

            @Override
            public void onGroupCollapsed(ExpandableGroup group) {
                ((MultiCheckJunkTypeItem) group).selected = false;
            }
        });
    }

    @Override
    public com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    public JunkItemViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i_junk, parent, false);
        return new JunkItemViewHolder(view);
    }

    @Override
    public com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    public JunkTypeViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i_junk_type, parent, false);
        return new JunkTypeViewHolder(view);
    }

    /**
     * flatPosition is the child's row in the flattened list, and childIndex is its index within
     * the group's items.
     */
    public void bindJunkChild(final JunkItemViewHolder holder, final int flatPosition, final CheckedExpandableGroup group, final int childIndex) {
        final BaseJunkInfo junkInfo = (BaseJunkInfo) group.getItems().get(childIndex);
        junkInfo.loadIcon(holder.icon);
        holder.name.setText(junkInfo.getLabel());
        holder.size.setText(MemoryUtils.formatSize(junkInfo.getSize()));
        holder.checkbox.setChecked(junkInfo.isSelected());
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("COCO", "flatPosition:" + flatPosition + ", childIndex:" + childIndex);
                // The checkbox has already toggled when onClick runs, so its new state is copied
                // into the model. Example: flatPosition 5 with childIndex 1 refreshes row 5 - 1 -
                // 1 = 3, the group header, whose children 0 and 1 sit at rows 4 and 5.
                junkInfo.setSelected(holder.checkbox.isChecked());
                // Refresh the group row above this child.
                notifyItemChanged(flatPosition - childIndex - 1, new Object());
                EventBus.getDefault().post(new JunkSelectionEvent());
            }
        });
    }

    @Override
    public void onBindCheckChildViewHolder(final com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder holder, final int flatPosition, final CheckedExpandableGroup group, final int childIndex) {
        bindJunkChild((JunkItemViewHolder) holder, flatPosition, group, childIndex);
    }

    @Override
    public void onBindGroupViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder holder, final int flatPosition, final ExpandableGroup group) {
        bindJunkGroup((JunkTypeViewHolder) holder, flatPosition, group);
    }

    public void bindJunkGroup(final JunkTypeViewHolder holder, final int flatPosition, final ExpandableGroup group) {
        final MultiCheckJunkTypeItem item = (MultiCheckJunkTypeItem) group;
        holder.junkTypeName.setText(item.getTitle());
        // The child count and total size come from the group item, so the refresh triggered by a
        // child click updates them too.
        holder.junkCount.setText(holder.itemView.getContext().getString(R.string.group_children_num, item.getItemCount()));
        holder.totalSize.setText(MemoryUtils.formatSize(item.getTotalSize()));
        // The group box shows checked only when isAllSelected() is true.
        holder.checkbox.setChecked(item.isAllSelected());
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every child takes the group checkbox's new state.
                for (BaseJunkInfo junkInfo : item.junkInfos) {
                    junkInfo.setSelected(holder.checkbox.isChecked());
                }
                if (item.selected) {
                    // Children occupy flatPosition + 1 to flatPosition + item.getItemCount(). Example: a
                    // header at 3 with 5 children refreshes rows 4 to 8. This happens only while
                    // item.selected is true.
                    notifyItemRangeChanged(flatPosition + 1, item.getItemCount(), new Object());
                }
                EventBus.getDefault().post(new JunkSelectionEvent());
            }
        });
    }

    @Override
    public void updateChildrenCheckState(int startPos, int len) {

    }

}
