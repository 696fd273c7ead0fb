/*
 * Groups junk entries under one titled multi-check expandable group. It keeps the same list in
 * junkInfos so it can sum sizes and test selection.
 */
package com.smart.clean.ui.adp.items;

import com.smart.clean.mod.jk.type.BaseJunkInfo;
import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.List;

public class MultiCheckJunkTypeItem extends MultiCheckExpandableGroup {
    public boolean selected = false;
    public final List<? extends BaseJunkInfo> junkInfos;

    public MultiCheckJunkTypeItem(String title, List<? extends BaseJunkInfo> items) {
        super(title, items);
        junkInfos = items;
    }

    /**
     * Adds up each entry's size; an empty group gives 0.
     */
    public long getTotalSize() {
        long size = 0;
        for(BaseJunkInfo info : junkInfos) {
            size += info.getSize();
        }
        return size;
    }

    /**
     * Stops at the first unselected entry. An empty group counts as all selected.
     */
    public boolean isAllSelected() {
        boolean all = true;
        for(BaseJunkInfo info : junkInfos) {
            if(!info.isSelected()) {
                all = false;
                break;
            }
        }
        return all;
    }
}
