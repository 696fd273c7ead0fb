/*
 * Offers a single gallery thumbnail path as junk, deleted and measured through FileUtils and shown
 * with a fixed icon. It starts unselected because isPreset returns false, and its size is measured
 * once and cached in the inherited field.
 */
package com.smart.clean.mod.jk.type;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
import com.smart.utils.FileUtils;

public class GalleryThumbs extends BaseJunkInfo {

    public String title;
    public String path;

    public static final Parcelable.Creator<GalleryThumbs> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new GalleryThumbs(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new GalleryThumbs[size];
        }
    };

    public GalleryThumbs(Context context, String title, String path) {
        this.type = JunkType.GALLERY_THUMB;
        this.context = context;
        this.title = title;
        this.path = path;

        setSelected(this.isPreset());
    }

    private GalleryThumbs(Parcel in) {
    }

    @Override
    public void delete() {
        // Any exception from deletion is printed and swallowed, so callers get no sign of failure.
        try {
            FileUtils.delete(this.path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadIcon(ImageView imageView) {
        if (imageView != null) {
            Glide.with(imageView.getContext())
                    .load(R.mipmap.ic_gallery_thumbs).into(imageView);
        }
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public long getSize() {
        // Only a positive size is stored; a zero or negative result keeps the -1 marker, so the
        // file is measured again on the next call.
        if (this.size < 0) {
            // This local shadows the field, so the test below checks the fresh measurement, not
            // the cached one.
            long size = FileUtils.getSize(this.path);
            if (size > 0) {
                this.size = size;
            }
        }

        return this.size;
    }

    @Override
    public Drawable getIcon() {
        return this.context.getResources().getDrawable(R.mipmap.ic_gallery_thumbs);
    }

    @Override
    public String getLabel() {
        return this.title;
    }

    /**
     * Returning false means the user must select new thumbnails before they are deleted.
     */
    public boolean isPreset() {
        return false;
    }
}
