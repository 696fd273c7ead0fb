package com.smart.clean.mod.jk.type;

import android.widget.ImageView;

/**
 * Read-only view of a list entry: its size, icon and label.
 */
public interface JunkItemSource {

    long getSize();

    /**
     * Loads the item icon into the given view.
     */
    void loadIcon(ImageView view);

    String getLabel();

}
