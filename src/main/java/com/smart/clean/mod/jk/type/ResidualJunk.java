/*
 * Holds leftover files of an uninstalled app, described by a title, the package patterns it
 * belongs to, and a path relative to external storage. getFiles turns the path into absolute files
 * once, either by adding the storage root or, when the path contains "<<<", by regex-matching one
 * directory level. delete and getSize both work on that list. The scan task uses patterns and
 * title to skip entries whose app is still installed. Entries start selected because isDeletable
 * returns true.
 */
package com.smart.clean.mod.jk.type;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
import com.smart.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResidualJunk extends BaseJunkInfo {

    private static final String externalDir = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath();
    /**
     * Package names that the scan task checks against installed packages; nothing in this class
     * reads them.
     */
    public List<String> patterns;
    public String title;
    public String path;
    /**
     * Filled on the first getFiles call and reused afterwards.
     */
    public List<String> resolvedFiles = new ArrayList<>();

    public static final Parcelable.Creator<ResidualJunk> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new ResidualJunk( source );
        }

        @Override
        public Object[] newArray(int size) {
            return new ResidualJunk[size];
        }
    };

    public ResidualJunk(Context context, List<String> patterns, String title, String path) {
        this.type = JunkType.APP_RESIDUAL;
        this.context = context;
        this.patterns = patterns;
        this.title = title;
        this.path = path;

        setSelected(this.isDeletable());
    }

    private ResidualJunk(Parcel in) {
    }

    /**
     * Returns null when the directory is missing or empty, and otherwise a list of existing
     * matches that may itself be empty.
     */
    private List<String> listMatchingFiles( String path, String suffix, String pattern ) {
        List<String> matchingFiles = null;
        // A relative path gets the root in front; a path that already contains the root anywhere
        // is used unchanged.
        if (!path.contains(externalDir)) {
            path = externalDir + path;
        }

        File directory = new File( path );
        if ( directory.isDirectory() ) {
            String[] subfiles = directory.list();
            if ( subfiles != null && subfiles.length != 0 ) {
                matchingFiles = new ArrayList<>();
                for ( String filename : subfiles ) {
                    // The whole file name must match: "cache\d+" matches "cache12" but not
                    // "oldcache12".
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

    private List<String> resolvePath(String template) {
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
        try {
            // Resolution also happens here, so delete works even when getSize was never called.
            List<String> deleteFiles = getFiles();
            Iterator<String> e = deleteFiles.iterator();

            while ( e.hasNext() ) {
                String file = e.next();
                FileUtils.delete(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadIcon(ImageView imageView) {
        if (imageView != null) {
            Glide.with(imageView.getContext())
                    .load(R.mipmap.ic_junk_resudual_files).into(imageView);
        }
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public long getSize() {
        // Sums all resolved files once; a zero total is not cached, so an entry with nothing on
        // disk is measured again on each call.
        if (size < 0) {
            long total = 0L;
            List<String> files = this.getFiles();
            Iterator itr = files.iterator();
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
        return context.getResources().getDrawable(R.mipmap.ic_junk_resudual_files);
    }

    @Override
    public String getLabel() {
        return this.title;
    }

    public List<String> getFiles() {
        // An empty list starts resolution, and a pattern that matches nothing leaves it empty, so
        // such a pattern is looked up again on every call.
        if ( this.resolvedFiles.size() == 0 ) {
            if ( this.path != null && this.path.contains("<<<") ) {
                List<String> ret = this.resolvePath(this.path);
                if (ret != null) {
                    resolvedFiles.addAll(ret);
                }
            } else {
                // A plain path is added without checking that it exists, unlike pattern matches.
                resolvedFiles.add(externalDir + this.path);
            }
        }

        return this.resolvedFiles;
    }

    public boolean isDeletable() {
        // Always true, so every residual entry starts selected.
        return true;
    }
}
