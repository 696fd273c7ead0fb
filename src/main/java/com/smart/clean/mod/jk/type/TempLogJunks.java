/*
 * Collects temporary and log file paths under one TMP_LOG junk entry with a caller-chosen label
 * and icon resource. addPath appends a path and marks the size stale; getSize lazily sums the
 * paths with FileUtils, and delete removes each path in turn.
 */
package com.smart.clean.mod.jk.type;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.smart.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class TempLogJunks extends BaseJunkInfo {

    public String label;
    public List<String> paths = new ArrayList<String>();
    private int iconResId;

    public TempLogJunks(Context context, String label, int iconRes) {
        type = JunkType.TMP_LOG;
        this.context = context;
        this.label = label;
        this.iconResId = iconRes;
        // isRecommended returns true here, so each new entry starts selected.
        setSelected(isRecommended());
    }

    @Override
    public void delete() {
        for (String path : paths) {
            FileUtils.delete(path);
        }
    }

    @Override
    public void loadIcon(ImageView view) {
        if (view != null) {
            Glide.with(view.getContext()).load(Integer.valueOf(iconResId))
                    .into(view);
        }
    }

    public void addPath(String path) {
        paths.add(path);
        // -1 is the stale marker that getSize checks, forcing a rescan that includes the new path.
        size = -1;
    }

    @Override
    public String getPath() {
        // Null because the entry spans many paths rather than a single location.
        return null;
    }

    @Override
    public long getSize() {
        if (size < 0) {
            long tmpSize = 0;
            for (String path : paths) {
                tmpSize += FileUtils.getSize(path);
            }
            // A zero total is not stored, so size stays -1 and the next call walks the paths
            // again.
            if (tmpSize > 0) {
                size = tmpSize;
            }
        }
        return size;
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(iconResId);
    }

    @Override
    public String getLabel() {
        return label;
    }

    public boolean isRecommended() {
        return true;
    }
}
