/*
 * Pairs a JunkType with its group and child indices, plus a selected flag that starts false.
 */
package com.smart.clean.ui.adp.items;

import com.smart.clean.mod.jk.type.JunkType;

public class SelectableJunk {
    public final JunkType junkInfo;
    public final int groupIndex;
    public final int childIndex;
    public boolean selected;

    public SelectableJunk(JunkType junkInfo, int groupIndex, int childIndex) {
        this.junkInfo = junkInfo;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.selected = false;
    }
}
