/*
 * Describes one running app as a junk entry for memory cleaning: its process ids, uid, package,
 * name, memory use and icon. Instances start selected and recommended, compare by memory use so
 * the heaviest apps sort first, and report size in bytes by multiplying memSize by 1024. Icons
 * load through Glide directly from the ApplicationInfo, and a Parcelable.Creator is exposed as
 * CREATOR.
 */
package com.smart.clean.mod.memory;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.smart.clean.mod.jk.type.BaseJunkInfo;
import com.smart.utils.glide.ApplicationInfoToDrawableDecoder;
import com.smart.utils.glide.DirectModelLoader;

import java.util.Arrays;

public class RunningAppInfo extends BaseJunkInfo implements Comparable {
    public int[] pids;
    public int uid;
    public String packageName;
    public String appName;
    /**
     * Memory use in units that getSize multiplies by 1024 to get bytes.
     */
    public int memSize;
    public boolean recommended;
    public Drawable appIcon;
    public ApplicationInfo appInfo;


    /**
     * createFromParcel and newArray forward to fromParcel and createArray; fromParcel builds the
     * object through the private Parcel constructor.
     */
    public static final Parcelable.Creator<RunningAppInfo> CREATOR = new Parcelable.Creator() {
        public RunningAppInfo fromParcel(Parcel source) {
            return new RunningAppInfo(source);
        }

        public RunningAppInfo[] createArray(int size) {
            return new RunningAppInfo[size];
        }

        @Override
        public RunningAppInfo createFromParcel(Parcel source) {
            return this.fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createArray(size);
        }
    };

    private RunningAppInfo(Parcel source) {
    }

    public RunningAppInfo(int[] pids, int uid, String pkgName, String appName, int memSize, Drawable icon, ApplicationInfo appInfo) {
        this.pids = pids;
        this.uid = uid;
        this.packageName = pkgName;
        this.appName = appName;
        this.memSize = memSize;
        this.appIcon = icon;
        this.recommended = true;
        this.appInfo = appInfo;
        // Running apps start out checked, matching recommended being set to true just above.
        setSelected(true);
    }

    // Sorts by memory size, largest first
    public int compareMemory(RunningAppInfo another) {
        // The comparison is reversed to give descending order: with this at 100 and another at 200
        // it returns 1, so the 200 entry sorts ahead.
        return this.memSize < another.memSize ? 1 : (this.memSize == another.memSize ? 0 : -1);
    }

    @Override
    public void delete() {
    }


    @Override
    public void loadIcon(ImageView view) {
        // Returns early when there is nothing to load or the view's Activity is already destroyed;
        // isDestroyed exists only from API 17, which is why the version check comes before the
        // cast.
        if (view == null || appInfo == null || view.getContext() == null
            || Build.VERSION.SDK_INT >= 17
            && view.getContext() instanceof Activity
            && ((Activity) view.getContext()).isDestroyed())
            return;
        // DirectModelLoader passes the ApplicationInfo itself to the decoder, which turns it into
        // the Drawable; disk caching is off, so icons are never written to Glide's disk cache.
        Glide.with(view.getContext()).using(new DirectModelLoader(), ApplicationInfo.class)
                .from(ApplicationInfo.class).as(Drawable.class)
                .decoder(new ApplicationInfoToDrawableDecoder(view.getContext()))
                .diskCacheStrategy(DiskCacheStrategy.NONE).load(appInfo).into(view);
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public long getSize() {
        // The long literal makes the multiplication run in 64 bits, so a large memSize cannot
        // overflow int; for example, 2048 gives 2,097,152.
        return memSize * 1024L;
    }

    @Override
    public Drawable getIcon() {
        return this.appIcon;
    }

    @Override
    public String getLabel() {
        return this.appName;
    }

    public ApplicationInfo getAppInfo() {
        return this.appInfo;
    }

    @Override
    public int compareTo(Object another) {
        // Any argument that is not a RunningAppInfo makes the cast throw ClassCastException.
        return this.compareMemory((RunningAppInfo) another);
    }

    @Override
    public String toString() {
        return "RunningAppInfo{pidArray=" + Arrays.toString(this.pids) + ", uid=" + this.uid + ", packageName=\'" + this.packageName + '\'' + ", appName=\'" + this.appName + '\'' + ", memSize=" + this.memSize + ", recommend=" + this.recommended + ", appInfo=" + this.appInfo + '}';
    }
}
