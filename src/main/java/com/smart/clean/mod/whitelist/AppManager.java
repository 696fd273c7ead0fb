package com.smart.clean.mod.whitelist;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The installed apps the user can uninstall, for the app manager's lists: label, icon, size and
 * install date of each. Labels and dates load on a background thread, then the sizes one by one;
 * each Model's Callback hears of it on the main thread. Entries are changed on the main thread
 * only, and an entry's size under its own lock.
 */
public class AppManager {

    /**
     * Label order, ignoring case.
     */
    public static final Comparator<AppEntry> BY_DEFAULT = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry first, AppEntry second) {
            return String.CASE_INSENSITIVE_ORDER.compare(first.name.toString(), second.name.toString());
        }
    };

    /**
     * Largest first; sizes not yet known (-1) last.
     */
    public static final Comparator<AppEntry> BY_SIZE = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry first, AppEntry second) {
            return Long.compare(second.size, first.size);
        }
    };

    /**
     * Newest install first.
     */
    public static final Comparator<AppEntry> BY_DATE = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry first, AppEntry second) {
            return Long.compare(second.installTime, first.installTime);
        }
    };

    /**
     * Most launched first.
     */
    public static final Comparator<AppEntry> BY_LAUNCHES = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry first, AppEntry second) {
            return Integer.compare(second.launchCount, first.launchCount);
        }
    };

    /**
     * Apps the user installed, or updated over a system app; never this app itself.
     */
    public static final SortOrder ORDER = new SortOrder() {
        @Override
        public boolean include(AppEntry entry) {
            return !entry.appInfo.packageName.equals(instance.app.getPackageName())
                    && ((entry.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    || (entry.appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
        }
    };

    private static AppManager instance;
    private final Application app;
    private final PackageManager packageManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ConfigChangeTracker configTracker = new ConfigChangeTracker();
    private final ArrayList<AppEntry> entries = new ArrayList<>();
    private final ArrayList<Model> models = new ArrayList<>();
    private boolean loading;
    private boolean loaded;
    private boolean sizesComputed;

    private AppManager(Application app) {
        this.app = app;
        packageManager = app.getPackageManager();
    }

    public static synchronized AppManager getInstance(Application app) {
        if (instance == null) {
            instance = new AppManager(app);
        }
        return instance;
    }

    public Model createModel(Callback callback) {
        return new Model(callback);
    }

    /**
     * Loads the icon of an entry on first display.
     */
    public void prepareEntry(AppEntry entry) {
        if (entry.icon == null) {
            entry.icon = entry.appInfo.loadIcon(packageManager);
        }
    }

    /**
     * Labels follow the locale and icons the density, so a change of either loads the entries
     * again; the first call always loads them.
     */
    private void loadIfNeeded() {
        if (loading || !configTracker.hasChanged(app.getResources())) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppEntry> list = new ArrayList<>();
                for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, 0);
                        list.add(new AppEntry(info, info.loadLabel(packageManager), packageInfo.firstInstallTime,
                                DateFormat.getDateFormat(app).format(new Date(packageInfo.firstInstallTime))));
                    } catch (PackageManager.NameNotFoundException e) {
                        // removed while loading
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        entries.clear();
                        entries.addAll(list);
                        loading = false;
                        loaded = true;
                        sizesComputed = false;
                        for (Model model : new ArrayList<>(models)) {
                            model.callback.onLoadEntriesCompleted();
                        }
                    }
                });
                computeSizes(list);
            }
        }, "AppManager").start();
    }

    /**
     * The size of an app is the size of its APK files.
     */
    private void computeSizes(List<AppEntry> list) {
        for (final AppEntry entry : list) {
            long size = new File(entry.appInfo.sourceDir).length();
            if (entry.appInfo.splitSourceDirs != null) {
                for (String split : entry.appInfo.splitSourceDirs) {
                    size += new File(split).length();
                }
            }
            synchronized (entry) {
                entry.size = size;
                entry.sizeText = Formatter.formatFileSize(app, size);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Model model : new ArrayList<>(models)) {
                        model.callback.onPackageSizeChanged(entry.appInfo.packageName);
                    }
                }
            });
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sizesComputed = true;
                for (Model model : new ArrayList<>(models)) {
                    model.callback.onAllSizesComputed();
                }
            }
        });
    }

    /**
     * Drops the entries of apps uninstalled since they loaded.
     */
    private void dropRemoved() {
        for (Iterator<AppEntry> it = entries.iterator(); it.hasNext(); ) {
            try {
                packageManager.getPackageInfo(it.next().appInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                it.remove();
            }
        }
    }

    /**
     * One installed app.
     */
    public static class AppEntry {
        public final ApplicationInfo appInfo;
        public final CharSequence name;
        public final long installTime;
        public final CharSequence dateText;
        public Drawable icon;
        public long size = -1;
        public String sizeText;
        public int launchCount;

        AppEntry(ApplicationInfo appInfo, CharSequence name, long installTime, CharSequence dateText) {
            this.appInfo = appInfo;
            this.name = name;
            this.installTime = installTime;
            this.dateText = dateText;
        }
    }

    /**
     * Picks the entries that a list shows.
     */
    public interface SortOrder {
        boolean include(AppEntry entry);
    }

    /**
     * Told on the main thread while its Model is started.
     */
    public interface Callback {
        void onEntriesReset();

        void onAllSizesComputed();

        void onLoadEntriesCompleted();

        void onPackageSizeChanged(String packageName);

        void onRebuildComplete(ArrayList<AppEntry> apps);

        void onRebuildRequested(boolean background);

        void onEntriesChanged();
    }

    /**
     * One list's view of the entries: it hears of loading while started.
     */
    public class Model {
        private final Callback callback;

        Model(Callback callback) {
            this.callback = callback;
        }

        /**
         * The entries loaded so far, in load order.
         */
        public ArrayList<AppEntry> getEntries() {
            return new ArrayList<>(entries);
        }

        public void start() {
            if (!models.contains(this)) {
                models.add(this);
            }
            dropRemoved();
            loadIfNeeded();
            if (loaded && !loading) {
                callback.onLoadEntriesCompleted();
                if (sizesComputed) {
                    callback.onAllSizesComputed();
                }
            }
        }

        public void stop() {
            models.remove(this);
        }

        public void release() {
            stop();
        }

        /**
         * A new list of the entries that order includes, sorted by comparator.
         */
        public ArrayList<AppEntry> buildList(SortOrder order, Comparator<AppEntry> comparator) {
            ArrayList<AppEntry> list = new ArrayList<>();
            for (AppEntry entry : entries) {
                if (order.include(entry)) {
                    list.add(entry);
                }
            }
            Collections.sort(list, comparator);
            return list;
        }
    }
}
