/*
 * Holds one ad-cache junk entry made from a label and an optional storage path. A relative path is
 * made absolute under external storage before it is kept. The path list drives both deletion and
 * size measurement through FileUtils. The size is measured lazily and cached in the inherited size
 * field. New entries start selected because isPreset returns true.
 */
package com.smart.clean.mod.jk.type;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
import com.smart.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdCache extends BaseJunkInfo {

    /**
     * Absolute root of shared external storage, read once at class load and put in front of
     * relative paths.
     */
    private static final String externalDir = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath();
    public String label;
    protected List<String> paths = new ArrayList<>();

    public static final Parcelable.Creator<AdCache> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new AdCache(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new AdCache[size];
        }
    };

    public AdCache(Context context, String label, String fpath) {
        this.type = JunkType.AD_CACHE;
        this.context = context;
        this.label = label;

        if (fpath != null) {
            // A path that already contains the storage root anywhere is kept as it is; otherwise
            // it is treated as relative, so "/x/ads" becomes the root followed by "/x/ads".
            if (!fpath.contains(externalDir)) {
                fpath = externalDir + fpath;
            }

            this.paths.add(fpath);
        }

        setSelected(isPreset());
    }

    private AdCache(Parcel in) {
    }

    @Override
    public void delete() {
        Iterator itr = this.paths.iterator();
        while ( itr.hasNext() ) {
            String path = (String)itr.next();
            FileUtils.delete(path);
        }
    }

    @Override
    public void loadIcon(ImageView imageView) {
        if (imageView != null) {
            Glide.with(imageView.getContext())
                    .load(Integer.valueOf(R.mipmap.ic_junk_ad_files)).into(imageView);
        }
    }

    @Override
    public String getPath() {
        // Returns the first stored path, or null when the constructor got a null path and the list
        // stayed empty.
        return this.paths != null && this.paths.size() > 0 ? this.paths.get(0) : null;
    }

    @Override
    public long getSize() {
        // A negative size means not yet measured; a total of zero is not stored, so an entry with
        // nothing on disk is measured again on every call.
        if (size < 0) {
            long total = 0L;
            Iterator itr = this.paths.iterator();
            while ( itr.hasNext() ) {
                String path = (String)itr.next();
                total += FileUtils.getSize(path);
            }
            if (total > 0) {
                size = total;
            }
        }

        return size;
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.mipmap.ic_junk_ad_files);
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    public boolean isPreset() {
        return true;
    }
}
