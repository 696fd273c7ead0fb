/*
 * Replacement for thoughtbot's expandable-check-recyclerview (served by no registry), on top of
 * the real expandablerecyclerview: a group that remembers which of its children are checked.
 */
package com.thoughtbot.expandablecheckrecyclerview.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public abstract class CheckedExpandableGroup extends ExpandableGroup {
    protected final boolean[] selectedChildren;

    public CheckedExpandableGroup(String title, List items) {
        super(title, items);
        selectedChildren = new boolean[items.size()];
    }

    public boolean isChildChecked(int childIndex) {
        return selectedChildren[childIndex];
    }

    /** Records a click that left the child checked or unchecked. */
    public abstract void onChildClicked(int childIndex, boolean checked);
}
