/*
 * Offers an APK file on storage as junk, with a preselection chosen by the caller and an optional
 * ApplicationInfo. Deleting and sizing act on apkPath alone. The icon is either drawn by Glide
 * from appInfo or parsed from the archive through the package manager and then cached.
 */
package com.smart.clean.mod.jk.type;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.smart.utils.FileUtils;
import com.smart.utils.glide.ApplicationInfoToDrawableDecoder;
import com.smart.utils.glide.DirectModelLoader;

public class ObsoleteApk extends BaseJunkInfo {
    public String title;
    public String packageName;
    public String apkPath;
    public ApplicationInfo appInfo;

    /**
     * The public constructor always overwrites this; the Parcel constructor leaves it at true.
     */
    boolean preselected = true;

    public static final Parcelable.Creator<ObsoleteApk> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new ObsoleteApk( source );
        }

        @Override
        public Object[] newArray(int size) {
            return new ObsoleteApk[size];
        }
    };

    public ObsoleteApk(Context context, String title, String packageName,
                       String apkPath, boolean preselected, ApplicationInfo appInfo) {
        this.type = JunkType.OBSOLETE_APK;
        this.context = context;
        this.title = title;
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.preselected = preselected;
        this.appInfo = appInfo;

        setSelected(isPreselected());
    }

    private ObsoleteApk(Parcel in) {

    }

    @Override
    public void delete() {
        FileUtils.delete(this.apkPath);
    }

    @Override
    public void loadIcon(ImageView imageView) {
        if (imageView != null && appInfo != null) {
            Glide.with(context)
                    .using(new DirectModelLoader(), ApplicationInfo.class)
                    .from(ApplicationInfo.class)
                    .as(Drawable.class)
                    .decoder(new ApplicationInfoToDrawableDecoder(context))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(appInfo)
                    .into(imageView);
        }
    }

    @Override
    public String getPath() {
        return this.apkPath;
    }

    @Override
    public long getSize() {
        // Any measured value, zero included, is stored, so a missing or empty file is measured
        // only once; an empty path keeps -1.
        if (size < 0 && !TextUtils.isEmpty(this.apkPath)) {
            size = FileUtils.getSize(apkPath);
        }

        return this.size;
    }

    @Override
    public Drawable getIcon() {
        if (this.icon != null) {
            return this.icon;
        } else {
            PackageManager pm = this.context.getPackageManager();
            // Reads package info from the archive file itself, so this works for APKs that are not
            // installed.
            PackageInfo packInfo = pm.getPackageArchiveInfo(this.apkPath, 128);
            if (packInfo != null) {
                ApplicationInfo appInfo = packInfo.applicationInfo;
                // Pointing both source directories at the APK lets loadIcon read resources from
                // that archive instead of from an installed copy.
                appInfo.sourceDir = this.apkPath;
                appInfo.publicSourceDir = this.apkPath;
                // The icon is cached only when parsing succeeds; an unreadable archive returns
                // null and is parsed again on the next call.
                this.icon = appInfo.loadIcon(pm);
            }

            return this.icon;
        }
    }

    @Override
    public String getLabel() {
        return this.title;
    }

    public boolean isPreselected() {
        return this.preselected;
    }
}
