/*
 * Lists an AppManager model's app entries in a RecyclerView, where each row's check box adds or
 * removes its package from the WhiteList and row clicks go to an optional listener. Callers
 * construct it, which creates the model with this adapter as callback. They then call
 * resume(sortType) to start the model, apply the sort and register for whitelist changes, then
 * pause() to stop the model and destroy() to release it and unregister. As the model loads entries
 * and computes sizes, the callbacks rebuild the list with the comparator for sortMode or refresh
 * single rows. onAdded, onRemoved and onDropped post an AppsChangedEvent unless they stop early.
 */
package com.smart.clean.ui.adapter;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.event.AppsChangedEvent;
import com.smart.clean.mod.whitelist.AppManager;
import com.smart.clean.mod.whitelist.WhiteList;
import com.smart.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WhiteList.Listener,
        AppManager.Callback {

    private final Context context;
    private final AppManager appManager;
    private final AppManager.Model model;
    /**
     * Replaced as a whole by rebuildList and onRebuildComplete, except that onDropped removes one
     * item in place; it may be null, which getItemCount treats as empty.
     */
    private ArrayList<AppManager.AppEntry> entries;
    private int listType;
    /**
     * -1 matches no sort code, so the first setSortMode call with a real mode triggers a rebuild.
     */
    private int sortMode = -1;
    /**
     * Guards model.start() and model.stop(), so repeated resume or pause calls do not start or
     * stop the model twice.
     */
    private boolean resumed;
    /**
     * Set only by onLoadEntriesCompleted; until then rebuildList refuses to run while the list is
     * empty.
     */
    private boolean entriesLoaded;
    private OnAppClickListener appClickListener;
    private OnEntriesLoadedListener entriesLoadedListener;


    public static interface OnAppClickListener {
        void onAppClicked(AppManager.AppEntry entry);
    }

    public static interface OnEntriesLoadedListener {
        void onEntriesLoaded();
    }

    /**
     * The model takes this adapter as its callback, so loading and size events arrive at the
     * methods below; entries starts as whatever the model already holds.
     */
    public AppListAdapter(AppManager manager, Context context, int type) {
        long t = System.currentTimeMillis();
        appManager = manager;
        model = appManager.createModel(this);
        listType = type;
        this.context = context;
        entries = model.getEntries();
        Logger.log("xxx", "AppsAdapter cons cost:" + (System.currentTimeMillis() - t));
    }

    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }

    /**
     * Rebuilds only on a real change: calling setSortMode(2) twice rebuilds once.
     */
    public void setSortMode(int mode) {
        if (mode != sortMode) {
            sortMode = mode;
            rebuildList(true);
        }
    }

    public void setAppClickListener(OnAppClickListener clickListener) {
        appClickListener = clickListener;
    }

    public void setEntriesLoadedListener(OnEntriesLoadedListener entriesLoadedListener) {
        this.entriesLoadedListener = entriesLoadedListener;
    }

    /**
     * The first call sets sortMode directly and always rebuilds, even if the mode is unchanged;
     * later calls go through setSortMode and rebuild only on a change. The whitelist listener is
     * added on every call.
     */
    public void resume(int sortType) {
        long t = System.currentTimeMillis();
        Logger.log("AppsAdapter", "Resume!  mResumed=" + resumed);
        if (!resumed) {
            resumed = true;
            sortMode = sortType;
            model.start();
            rebuildList(true);
        } else {
            setSortMode(sortType);
        }
        Logger.log("xxx", "AppsAdapter resume cost:" + (System.currentTimeMillis() - t));
        WhiteList.getInstance(context).addListener(this);
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        AppManager.AppEntry entry;
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
        public CheckBox checkBox;
        public ProgressBar progressBar;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.app_icon);
            nameView = itemView.findViewById(R.id.app_name);
            sizeView = itemView.findViewById(R.id.app_size);
            dateView = itemView.findViewById(R.id.app_date);
            checkBox = itemView.findViewById(R.id.check_mark);
            progressBar = itemView.findViewById(R.id.progress);
        }

        /**
         * Prefers the entry's own size text. The argument is shown only when there is no size text
         * and size is -1; otherwise the view is left unchanged.
         */
        public void setSizeText(CharSequence sizeStr) {
            if (entry.sizeText != null) {
                sizeStr = new SpannableString(entry.sizeText);
                sizeView.setText(sizeStr);
                Logger.log("AppsAdapter", "sizeStr = " + sizeStr);
            } else if (entry.size == -1L) {
                sizeView.setText(sizeStr);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            AppViewHolder viewHolder = (AppViewHolder) holder;
            AppManager.AppEntry entry = entries.get(position);

            // Holds the entry's monitor while reading and preparing it, so code that locks the
            // same entry cannot change it mid-bind.
            synchronized (entry) {
                viewHolder.entry = entry;
                if (entry.name != null) {
                    viewHolder.nameView.setText(entry.name);
                }
                // Called before the icon and size are read, so anything it fills in on the entry
                // is picked up by this same bind.
                appManager.prepareEntry(entry);
                if (entry.icon != null) {
                    viewHolder.iconView.setImageDrawable(entry.icon);
                }
                // With no size text yet, the row shows a spinner in place of the size until a
                // later bind finds sizeText set.
                if (entry.sizeText != null) {
                    String tempSize = "Invalid Size";
                    viewHolder.setSizeText(tempSize);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.sizeView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.sizeView.setVisibility(View.GONE);

                }
                viewHolder.dateView.setText(entry.dateText);

                // Detached first, so that syncing the box to the whitelist below does not fire the
                // previous listener, which on a recycled row would add or remove the old entry's
                // package.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                // The box state is taken from the WhiteList on each bind, so a rebind after
                // onAdded or onRemoved shows the current membership.
                if (WhiteList.getInstance(context).contains(entry.appInfo.packageName)) {
                    if (!viewHolder.checkBox.isChecked()) {
                        viewHolder.checkBox.setChecked(true);
                    }
                } else {
                    if (viewHolder.checkBox.isChecked()) {
                        viewHolder.checkBox.setChecked(false);
                    }
                }

                // entry is captured per bind, so each listener acts on the package the row
                // currently shows.
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                        Context context = view.getContext();
                        if (context != null && entry.appInfo != null) {
                            if (isChecked)
                                WhiteList.getInstance(context).add(entry.appInfo.packageName);
                            else
                                WhiteList.getInstance(context).remove(entry.appInfo.packageName);
                        }
                    }
                });

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (appClickListener != null) {
                            appClickListener.onAppClicked(entry);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payloads such as the package name passed to notifyItemChanged are ignored, so every
        // change triggers a full bind.
        onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_application, parent, false);
        AppViewHolder engagedViewHolder = new AppViewHolder(view);
        return engagedViewHolder;
    }


    @Override
    public void onRemoved(String pkgName) {
        if (entries != null) {
            int index = 0;
            for (AppManager.AppEntry entry : entries) {
                if (pkgName == null || entry == null || entry.appInfo == null) {
                    this.notifyItemRemoved(index);
                    return;
                }

                if (entry.appInfo.packageName.equals(pkgName)) {
                    this.notifyItemChanged(index, pkgName);
                    break;
                }
                index++;
            }
            EventBus.getDefault().post(new AppsChangedEvent());
        }
    }

    @Override
    public void onEntriesReset() {

    }

    @Override
    public void onDropped(String pkgName) {
        if (entries != null) {
            int index = 0;
            for (AppManager.AppEntry entry : entries) {
                if (pkgName == null || entry == null || entry.appInfo == null) {
                    this.notifyItemRemoved(index);
                    return;
                }
                if (entry.appInfo.packageName.equals(pkgName)) {
                    entries.remove(index);
                    this.notifyItemRemoved(index);
                    break;
                }
                index++;
            }
            EventBus.getDefault().post(new AppsChangedEvent());
        }
    }

    @Override
    public void onAdded(String pkgName) {
        if (entries != null) {
            int index = 0;
            for (AppManager.AppEntry entry : entries) {
                if (entry.appInfo.packageName.equals(pkgName)) {
                    this.notifyItemChanged(index, pkgName);
                    break;
                }
                index++;
            }
            EventBus.getDefault().post(new AppsChangedEvent());
        }
    }

    /**
     * Runs only for sortMode 4 on API 21 and later. It reads a year of yearly usage stats, copies
     * each eligible package's launch count into matching entries by reading the private
     * mLaunchCount field through reflection, then re-sorts. An empty result opens the usage-access
     * settings screen; the loop then has nothing to do, but the list is still sorted.
     */
    private void loadLaunchCounts() {
        if (sortMode == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -1);
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, calendar.getTimeInMillis(),
                    System.currentTimeMillis());
            if (stats.size() == 0) {
                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                context.startActivity(intent);
            }
            PackageManager pm = context.getPackageManager();
            for (UsageStats usageStats : stats) {
                ApplicationInfo info = null;
                boolean bUsed = false;
                try {
                    info = pm.getApplicationInfo(usageStats.getPackageName(), pm.GET_META_DATA);
                    // only user apps and updated system apps get a launch count
                    if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        bUsed = false;
                    } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        bUsed = false;
                    } else {
                        bUsed = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // A package that is not found is treated like a plain system app and skipped,
                    // which also keeps info, still null, from being dereferenced below.
                    bUsed = true;
                }
                if (!bUsed) {
                    try {
                        for (AppManager.AppEntry entry : entries) {
                            if (entry.appInfo.packageName.equals(info.packageName)) {
                                // Every entry with this package gets the count, since the loop
                                // does not break; two usage records for one package leave the
                                // count from the later record.
                                entry.launchCount = usageStats.getClass().getDeclaredField("mLaunchCount").getInt(usageStats);
                            }
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            sortEntries();
        }
    }

    /**
     * Always sorts by launches, whatever sortMode is; it is reached only from loadLaunchCounts,
     * where sortMode is 4.
     */
    private void sortEntries() {
        Collections.sort(entries, AppManager.BY_LAUNCHES);
        this.notifyDataSetChanged();
    }

    public void rebuildList(boolean immediate) {
        // Skipped only when loading is unfinished and entries is an empty list; a null list or one
        // with items rebuilds straight away.
        if (entriesLoaded || entries == null || !entries.isEmpty()) {
            Logger.log("AppsAdapter", "Rebuilding app list...");
            AppManager.SortOrder order = AppManager.ORDER;
            Comparator<AppManager.AppEntry> comp;
            // 1 is size, 2 is install date, 4 is launches; 3 and any other value use BY_DEFAULT
            // (name).
            switch (sortMode) {
                case 1:
                    comp = AppManager.BY_SIZE;
                    break;
                case 2:
                    comp = AppManager.BY_DATE;
                    break;
                case 3:
                    comp = AppManager.BY_DEFAULT;
                    break;
                case 4:
                    comp = AppManager.BY_LAUNCHES;
                    break;
                default:
                    comp = AppManager.BY_DEFAULT;
            }
            // The order is always AppManager.ORDER; only the comparator varies.
            ArrayList<AppManager.AppEntry> tempList = model.buildList(order, comp);
            // A null result keeps the old list unless immediate is true, in which case entries
            // becomes null and getItemCount reports 0.
            if (tempList != null || immediate) {
                entries = tempList;
                this.notifyDataSetChanged();
            }
        } else {
            Logger.log("AppsAdapter", "Don't rebuild the list until all the app entries are loaded");
        }
    }

    @Override
    public void onAllSizesComputed() {
        Logger.log("AppsAdapter", "onAllSizesComputed");
        rebuildList(false);
        loadLaunchCounts();
        this.notifyDataSetChanged();
    }

    @Override
    public void onLoadEntriesCompleted() {
        Logger.log("AppsAdapter", "onLoadEntriesCompleted");
        // Set before rebuilding so that the guard in rebuildList lets this rebuild through even if
        // the list is still empty.
        entriesLoaded = true;
        rebuildList(false);
        if (entriesLoadedListener != null) {
            entriesLoadedListener.onEntriesLoaded();
        }
    }

    @Override
    public void onPackageSizeChanged(String packageName) {
        Logger.log("AppsAdapter", "onPackageSizeChanged...");
        if (entries != null) {
            // Only the first matching row is refreshed.
            for (int i = 0; i < entries.size(); ++i) {
                if (entries.get(i).appInfo.packageName.equals(packageName)) {
                    this.notifyItemChanged(i, packageName);
                    break;
                }
            }
        }
    }

    @Override
    public void onRebuildComplete(ArrayList<AppManager.AppEntry> apps) {
        Logger.log("TRACE", "onRebuildComplete: " + apps.size());
        entries = apps;
        this.notifyDataSetChanged();
    }

    @Override
    public void onRebuildRequested(boolean background) {

    }

    @Override
    public void onEntriesChanged() {

    }

    /**
     * Does not remove the whitelist listener; destroy does that.
     */
    public void pause() {
        if (resumed) {
            resumed = false;
            model.stop();
        }
    }

    public void destroy() {
        model.release();
        WhiteList.getInstance(context).removeListener(this);
    }
}
