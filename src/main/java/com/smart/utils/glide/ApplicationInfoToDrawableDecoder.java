/*
 * Glide decoder that turns an ApplicationInfo model into that app's icon by asking the
 * PackageManager. It wraps the icon in a DrawableResource so Glide can size it for cache
 * accounting, and its recycle does nothing, so Glide never frees the icon's bitmap.
 */
package com.smart.utils.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.util.Util;

public class ApplicationInfoToDrawableDecoder implements ResourceDecoder<ApplicationInfo, Drawable> {

    private Context context;

    public ApplicationInfoToDrawableDecoder(Context context) {
        // Keeps only the application context, so an Activity passed in is not held by the decoder.
        this.context = context.getApplicationContext();
    }



    @Override
    public Resource<Drawable> decode(ApplicationInfo applicationInfo, int i, int i2) {


        Log.d("VIVID", "thread name:" + Thread.currentThread().getName() + ", id:" + Thread.currentThread().getId());
        Drawable drawable = context.getPackageManager().getApplicationIcon(applicationInfo);
        return new DrawableResource<Drawable>(drawable) {
            @Override
            public int getSize() {

                Log.d("VIVID", "drawable instanceof BitmapDrawable:" + (this.drawable instanceof BitmapDrawable));

                // A bitmap-backed icon reports its real byte size; any other drawable counts as 1,
                // so it barely weighs on the cache budget.
                return this.drawable instanceof BitmapDrawable
                        ? Util.getBitmapByteSize(((BitmapDrawable) this.drawable).getBitmap())
                        : 1;
            }

            @Override
            public void recycle() {
                // Do nothing
            }
        };

    }

    @Override
    public String getId() {
        // Part of Glide's cache key for decoded results; changing this string stops earlier cached
        // entries from matching.
        return "ApplicationInfoToDrawable";
    }
}
