/*
 * Common base for junk entries: it holds the context, a lazily measured size, a cached icon, the
 * selection flag and the category, while subclasses supply deletion and the path.
 */
package com.smart.clean.mod.jk.type;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseJunkInfo implements Parcelable, JunkItemSource {
    protected Context context;
    /**
     * -1 marks a size that has not been measured; subclasses test size < 0 before measuring.
     */
    protected long size = -1L;
    protected Drawable icon = null;
    protected Bitmap thumbnail = null;
    private boolean selected = false;
    /**
     * Defaults to APP_CACHE, which AppCache keeps; the other subclasses overwrite it in their
     * constructors.
     */
    protected JunkType type = JunkType.APP_CACHE;

    public abstract void delete();

    public abstract String getPath();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public long getSize() {
        return this.size;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public boolean isSelected() {
        return this.selected;
    }
    public JunkType getType() {
        return this.type;
    }
}
