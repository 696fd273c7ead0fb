package com.smart.utils.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.i.h;
import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.e;

/**
 * Turns an ApplicationInfo into that app's icon, loaded through the application context's
 * PackageManager.
 */
public class ApplicationInfoToDrawableDecoder implements e<ApplicationInfo, Drawable> {

    private Context context;

    public ApplicationInfoToDrawableDecoder(Context context) {
        // Keeps the application context, so the decoder never holds on to an Activity.
        this.context = context.getApplicationContext();
    }



    @Override
    public k<Drawable> a(ApplicationInfo applicationInfo, int i, int i2) {


        // This log line runs on every decode and records the calling thread.
        Log.d("VIVID", "thread name:" + Thread.currentThread().getName() + ", id:" + Thread.currentThread().getId());
        Drawable drawable = context.getPackageManager().getApplicationIcon(applicationInfo);
        return new com.bumptech.glide.load.resource.a.a_2<Drawable>(drawable) {
            @Override
            public int c() {

                Log.d("VIVID", "drawable instanceof BitmapDrawable:" + (a instanceof BitmapDrawable));

                // Only a BitmapDrawable is measured through its bitmap; any other drawable reports
                // 1.
                return a instanceof BitmapDrawable
                        ? h.a(((BitmapDrawable) a).getBitmap())
                        : 1;
            }

            // Left empty, so the icon drawable is never released here.
            @Override
            public void d() {
                // Do nothing
            }
        };

    }

    @Override
    public String a() {
        return "ApplicationInfoToDrawable";
    }
}
