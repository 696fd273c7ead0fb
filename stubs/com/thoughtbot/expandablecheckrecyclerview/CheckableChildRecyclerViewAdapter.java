/*
 * Replacement for thoughtbot's expandable-check-recyclerview (served by no registry), on top of
 * the real expandablerecyclerview: an expandable adapter whose child rows are checkable. A child's
 * check state lives in its CheckedExpandableGroup; after a change the group's child rows are
 * handed to updateChildrenCheckState. Rows that an expand or collapse moves are bound again, so
 * the flat positions handed to the binders stay current.
 */
package com.thoughtbot.expandablecheckrecyclerview;

import android.view.ViewGroup;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class CheckableChildRecyclerViewAdapter<GVH extends GroupViewHolder, CCVH extends CheckableChildViewHolder>
        extends ExpandableRecyclerViewAdapter<GVH, CCVH> {

    public CheckableChildRecyclerViewAdapter(List<? extends CheckedExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public CCVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        CCVH holder = onCreateCheckChildViewHolder(parent, viewType);
        holder.setOnChildCheckedListener(new CheckableChildViewHolder.OnChildCheckedListener() {
            @Override
            public void onChildCheckChanged(boolean checked, int flatPosition) {
                ExpandableListPosition position = expandableList.getUnflattenedPosition(flatPosition);
                CheckedExpandableGroup group = (CheckedExpandableGroup) expandableList.getExpandableGroup(position);
                group.onChildClicked(position.childPos, checked);
                updateChildrenCheckState(flatPosition - position.childPos, group.getItemCount());
            }
        });
        return holder;
    }

    @Override
    public void onBindChildViewHolder(CCVH holder, int flatPosition, ExpandableGroup group, int childIndex) {
        CheckedExpandableGroup checkedGroup = (CheckedExpandableGroup) group;
        holder.getCheckable().setChecked(checkedGroup.isChildChecked(childIndex));
        onBindCheckChildViewHolder(holder, flatPosition, checkedGroup, childIndex);
    }

    @Override
    public void onGroupExpanded(int positionStart, int itemCount) {
        super.onGroupExpanded(positionStart, itemCount);
        notifyItemRangeChanged(positionStart + itemCount, getItemCount() - positionStart - itemCount);
    }

    @Override
    public void onGroupCollapsed(int positionStart, int itemCount) {
        super.onGroupCollapsed(positionStart, itemCount);
        notifyItemRangeChanged(positionStart, getItemCount() - positionStart);
    }

    /** Redraws the given child rows of a group after their check state changed. */
    public void updateChildrenCheckState(int firstChildFlatPosition, int childCount) {
        notifyItemRangeChanged(firstChildFlatPosition, childCount);
    }

    public abstract CCVH onCreateCheckChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCheckChildViewHolder(CCVH holder, int flatPosition, CheckedExpandableGroup group,
            int childIndex);
}
