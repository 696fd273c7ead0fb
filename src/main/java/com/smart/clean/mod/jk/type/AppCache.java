/*
 * Describes an app's cache junk: path templates with placeholders are expanded under external
 * storage into existing paths, which are then deleted or summed for size. getCachePaths resolves
 * all templates once and keeps the results in resolvedPaths, and both delete and getSize go
 * through it. When patternEnabled is set, a template whose literal path does not exist can instead
 * be matched by a regex on one directory level marked with "<<<". Selection starts true only when
 * scope equals 1, and icons come from the package manager or from appInfo through Glide.
 */
package com.smart.clean.mod.jk.type;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.smart.utils.FileUtils;
import com.smart.utils.glide.ApplicationInfoToDrawableDecoder;
import com.smart.utils.glide.DirectModelLoader;
import com.smart.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppCache extends BaseJunkInfo {

    private static final String externalDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    public String label;
    public String packageName;
    public int scope;
    public boolean patternEnabled;
    /**
     * The caller fills these templates after construction; nothing is resolved until getCachePaths
     * runs.
     */
    public final List<String> pathTemplates = new ArrayList<>();
    public final List<String> extraPaths = new ArrayList<>();
    public ApplicationInfo appInfo;

    /**
     * Resolution cache; it stays empty, and is rebuilt on each call, whenever no template produced
     * an existing path.
     */
    public List<String> resolvedPaths = new ArrayList<>();

    public static final Parcelable.Creator<AppCache> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new AppCache(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new AppCache[size];
        }
    };

    public AppCache(Context context, String packageName, String label, int scope, boolean patternEnabled) {
        this.context = context;
        this.packageName = packageName;
        this.label = label;
        this.scope = scope;
        this.patternEnabled = patternEnabled;

        setSelected(this.isPersistent());
    }

    private AppCache(Parcel in) {
    }

    private List<String> resolvePath(String template) {
        List<String> paths = new ArrayList<>();

        // Only the first placeholder found is expanded to the package's data directory
        if (template.contains("@1")) {
            template = template.replace("@1", "/Android/data/" + packageName + "/cache");
        } else if (template.contains("@2")) {
            template = template.replace("@2", "/Android/data/" + packageName + "/files");
        } else if (template.contains("@3")) {
            template = template.replace("@3", "/Android/data/" + packageName + "/");
        }

        // The root is added here without checking for it first, unlike listMatchingFiles, which
        // adds it only when it is absent.
        String temp = externalDir + template;
        File tempFile = new File(temp);
        if ( tempFile.exists() ) {
            paths.add(temp);
        } else if ( this.patternEnabled ) {
            // Pattern matching gets the template without the root; listMatchingFiles adds it back.
            List<String> patternPaths = this.resolvePatternPath(template);
            if ( patternPaths != null ) {
                paths.addAll(patternPaths);
            }
        }

        return paths;
    }

    /**
     * Lists the entries of one directory whose names match the regex, appends the optional suffix
     * and keeps only results that exist. Returns null when the path is not a directory or is
     * empty, so callers must check for null.
     */
    private List<String> listMatchingFiles( String path, String suffix, String pattern ) {
        List<String> matchingFiles = null;
        if (!path.contains(externalDir)) {
            path = externalDir + path;
        }

        File directory = new File( path );
        if ( directory.isDirectory() ) {
            String[] subfiles = directory.list();
            if ( subfiles != null && subfiles.length != 0 ) {
                matchingFiles = new ArrayList<>();
                for ( String filename : subfiles ) {
                    // String.matches needs the whole file name to match, not just a part of it.
                    if ( filename.matches(pattern) ) {
                        String subpath = path + File.separator + filename;
                        if ( suffix != null ) {
                            subpath += suffix;
                        }

                        if ( (new File( subpath )).exists() ) {
                            matchingFiles.add(subpath);
                        }
                    }
                }

            }
        }
        return matchingFiles;
    }

    private List<String> resolvePatternPath(String template) {
        List<String> matchingFiles = null;
        if ( !TextUtils.isEmpty(template) && template.contains("<<<") ) {
            try {
                // 匹配两段式路径
                String[] split = template.split("/<<<");
                int index = split[1].indexOf("/");
                String suffix;
                String pattern;
                if ( index == -1 ) {
                    pattern = split[1];
                    suffix = null;
                } else {
                    suffix = split[1].substring(index);
                    pattern = split[1].substring(0, index);
                }

                matchingFiles = listMatchingFiles( split[0], suffix, pattern );
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return matchingFiles;
    }

    @Override
    public void delete() {
        // Goes through the resolved paths, so the templates are expanded here if getSize has not
        // already done it.
        List<String> paths = this.getCachePaths();
        Iterator<String> itr = paths.iterator();

        while ( itr.hasNext() ) {
            String path = itr.next();
            FileUtils.delete(path);
        }
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public void loadIcon(ImageView imageView) {
        // No icon is loaded until setAppInfo has supplied appInfo.
        if ( imageView != null && appInfo != null ) {
            // Glide decodes the ApplicationInfo itself into a Drawable through the custom loader
            // and decoder, with disk caching turned off.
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
        // Returns the label, not a file path; the real locations come from getCachePaths.
        return getLabel();
    }

    @Override
    public long getSize() {
        // Measured once; a zero total is left unstored, so it is measured again on the next call.
        if ( size < 0L ) {
            long total = 0L;
            List<String> paths = this.getCachePaths();
            for (String path : paths) {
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
        // The icon is cached after the first successful lookup; if the lookup throws, for example
        // for a package that is not installed, it prints the error, returns null and tries again
        // next time.
        if ( this.icon != null ) {
            return this.icon;
        }

        try {
            PackageManager pm = context.getPackageManager();
            this.icon = pm.getApplicationInfo(this.packageName, 0).loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.icon;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public List<String> getCachePaths() {
        // Resolution runs only while the cache is empty, so templates added after a successful
        // resolution are ignored.
        if ( this.resolvedPaths.size() == 0 ) {
            if (this.pathTemplates.size() == 0) {
                return this.resolvedPaths;
            }
            Iterator<String> e = this.pathTemplates.iterator();

            while ( e.hasNext() ) {
                String template = e.next();
                if ( template != null ) {
                    Logger.log("MORGAN", "path:" + template);
                    List<String> ret = this.resolvePath(template);
                    this.resolvedPaths.addAll(ret);
                }
            }
        }

        return this.resolvedPaths;
    }

    public boolean isPersistent() {
        // Scope 1 makes the entry start selected; any other scope starts unselected.
        return this.scope == 1;
    }
}
