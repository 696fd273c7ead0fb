/*
 * Gathers a set of cache paths into one system-cache entry whose label and icon come from app
 * resources instead of constructor arguments. Callers register paths with resolvePath; getSize
 * then sums their sizes through FileUtils, and delete removes each one. The total is stored in the
 * inherited size field, so the paths are scanned only until a positive figure is found.
 */
package com.smart.clean.mod.jk.type;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
import com.smart.utils.FileUtils;
import com.smart.utils.log.Logger;

public class SystemCache23 extends AppCache {
	
    public SystemCache23(Context context) {
        super(context, null, null, 0, false);
        size = 0;
    }

    @Override
    public void delete() {
        // The try wraps the whole loop, so an exception on one path stops the loop and leaves the
        // remaining paths in place.
        try {
            for (String p : resolvedPaths) {
                FileUtils.delete(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadIcon(ImageView view) {
        if (view != null) {
            Glide.with(view.getContext()).load(Integer.valueOf(R.mipmap.ic_sys_cache)).into(
                    view);
        }
    }

    public void resolvePath(String path) {
        resolvedPaths.add(path);
    }

    @Override
    public long getSize() {
        // A total of zero is not treated as final: with no paths, or only empty ones, every call
        // rescans, while a positive value is returned without touching storage again.
        if (size <= 0) {
            size = 0;
            for (String p : resolvedPaths) {
                size += FileUtils.getSize(p);
            }
        }
        return size;
    }

    @Override
    public Drawable getIcon() {
        // The drawable is loaded on first use and reused on later calls.
        if (icon == null)
            icon = context.getResources().getDrawable(R.mipmap.ic_sys_cache);
        return icon;
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.system_cache);
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    public void logDetails() {
        Logger.log("SystemCache23",
                   "System cache 32: " + getSize());
        for (String path : resolvedPaths) {
            Logger.log("SystemCache23",
                       "path: " + path);
        }
    }
}
