/*
 * Callbacks that a scan task sends from its background thread for each found entry, each finished
 * category and the end of the scan.
 */
package com.smart.clean.mod.junk.scan;

import com.smart.clean.mod.jk.type.BaseJunkInfo;
import com.smart.clean.mod.jk.type.JunkType;

public interface JunkScanListener {
    void onJunkFound(BaseJunkInfo info);
    void onCategoryDone(JunkType type);
    void onScanFinished();
}
