/*
 * Lists captured notifications, using the list held by NotificationModel. The constructor and
 * reload copy the model's list. addNotification puts an entry at the top and replaces any row with
 * the same id and package. removeNotification drops a row from both this list and the model, while
 * removeById drops it from the list only. scheduleRemoval marks a row as shown and posts a
 * Runnable that removes it three seconds later. Each row shows the app icon and label, the content
 * and a post time, and a tap fires the notification's PendingIntent or launches the app.
 */
package com.smart.clean.ui.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.smart.clean.mod.notification.NotificationEntry;
import com.smart.clean.mod.notification.NotificationModel;
import com.smart.utils.glide.ApplicationInfoToDrawableDecoder;
import com.smart.utils.glide.DirectModelLoader;
import com.smart.utils.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class NotificationAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Entries already passed to scheduleRemoval. Membership keeps an entry from being scheduled
     * twice, and it is what isScheduled reports.
     */
    private ArrayList<NotificationEntry> shownNotifications;
    private ArrayList<NotificationEntry> notifications;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the adapter, and the delayed removals run on that thread.
     */
    private Handler handler;
    private boolean selectMode;
    /**
     * Maps each scheduled entry to its posted Runnable. The Runnable deletes its own key when it
     * runs.
     */
    HashMap<NotificationEntry, Runnable> pendingRemovals;

    /**
     * Takes a snapshot of the model's notifications at construction. Later model changes appear
     * only through reload or the add and remove methods.
     */
    public NotificationAdapter(Context context) {
        notifications = new ArrayList<>();
        pendingRemovals = new HashMap<>();
        handler = new Handler();
        this.context = context;
        notifications.clear();
        notifications.addAll(NotificationModel.getInstance(context).getNotifications());
        shownNotifications = new ArrayList<>();
    }

    public NotificationViewHolder createHolder(ViewGroup parent, int viewType) {
        return new NotificationViewHolder(parent);
    }

    /**
     * Replaces the whole list with the model's current one and rebinds every row.
     * shownNotifications is left as it is, so entries still waiting for removal stay marked.
     */
    public void reload() {
        notifications.clear();
        notifications.addAll(NotificationModel.getInstance(context).getNotifications());
        notifyDataSetChanged();
    }

    // Marks the entry as shown and removes it after a short delay
    public void scheduleRemoval(int position) {

        // position must be a valid index. The entry, not the index, is captured for the timer
        // because rows can move before the delay ends.
        final NotificationEntry entry = notifications.get(position);
        if (!shownNotifications.contains(entry)) {
            shownNotifications.add(entry);
            notifyItemChanged(position);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pendingRemovals.remove(entry);
                    // Looks the position up again by equals when the timer fires, since inserts at
                    // the top or other removals shift indices. A result of -1 means the row is
                    // already gone, and nothing happens.
                    final int position = notifications.indexOf(entry);
                    if (position >= 0) {
                        removeNotification(position);
                    }

                }
            };
            // The delay is 3000 ms, and the Runnable runs on the handler's thread.
            handler.postDelayed(runnable, 3000);
            pendingRemovals.put(entry, runnable);
        }

    }

    public void addNotification(NotificationEntry entry) {
        Log.e("TRACE", "addNotification..........................");
        // removeNotification and removeById lock the same list object, so these scans and edits do
        // not interleave with each other. The notify calls run inside the lock on the calling
        // thread.
        synchronized (notifications) {
            NotificationEntry oldEntry = null;
            for (NotificationEntry it : notifications) {
                // Entries are matched by id and package, not equals. A repost with the same id
                // replaces the old row instead of adding a duplicate.
                if (it.id == entry.id && it.packageName.equals(entry.packageName)) {
                    oldEntry = it;
                    Log.e("TRACE", "addNotification.......................... already have");
                    break;
                }
            }
            if(oldEntry != null) {
                int position = notifications.indexOf(oldEntry);
                notifications.remove(oldEntry);

                // The removal of the old row is announced before the insert, as two separate
                // steps. For example, a match at position 4 is removed first, then the new entry
                // appears at 0.
                notifyItemRemoved(position);
            }
            Log.e("TRACE", "addNotification.......................... insert new one");
            notifications.add(0, entry);

            notifyItemInserted(0);
        }
    }

    public void bindHolder(NotificationViewHolder holder, int position) {
        holder.bind(notifications.get(position));
    }

    public void removeNotification(int position) {
        // The entry is read before the lock is taken, so position must already be valid. Unlike
        // removeById, this method also deletes the entry from the model's store.
        final NotificationEntry entry = notifications.get(position);

        if (shownNotifications.contains(entry)) {
            shownNotifications.remove(entry);
        }
        synchronized (notifications) {
            if (notifications.contains(entry)) {
                notifications.remove(position);
                NotificationModel.getInstance(context).deleteNotification(entry);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Removes the first row with the same id and package from the list only; the model keeps it.
     * Does nothing when none matches.
     */
    public void removeById(NotificationEntry entry) {
        synchronized (notifications) {
            boolean exist = false;
            // position counts the entries skipped before the match, so after the break it is the
            // matched row's index. For example, a match as the third entry leaves position at 2.
            int position = 0;

            for (NotificationEntry it : notifications) {
                if (it.id == entry.id && it.packageName.equals(entry.packageName)) {
                    exist = true;
                    break;
                }
                position++;
            }

            if (exist) {
                notifications.remove(position);
                notifyItemRemoved(position);
            }
        }
    }



    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Returns true from the moment scheduleRemoval runs for this entry until removeNotification
     * takes it out of shownNotifications.
     */
    public boolean isScheduled(int position) {
        NotificationEntry entry = notifications.get(position);
        return shownNotifications.contains(entry);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((NotificationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * This is an inner class rather than a static one, so it can reach the adapter's context in
     * bind and in the click handler.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView title, content, time;
        ImageView icon;

        public NotificationViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.i_junk_notification, parent, false));
            title = itemView.findViewById(R.id.notification_title);
            content = itemView.findViewById(R.id.notification_content);
            icon = itemView.findViewById(R.id.notification_icon);
            time = itemView.findViewById(R.id.notification_time);

        }

        /**
         * Returns the length in milliseconds of one step of the given Calendar field, measured
         * from now. For DAY_OF_YEAR this is usually 86 400 000, but across a daylight-saving
         * change the step is an hour shorter or longer.
         */
        private final long unitMillis(int units) {
            Calendar cal = Calendar.getInstance();
            long millis = cal.getTimeInMillis();
            cal.add(units, 1);
            return cal.getTimeInMillis() - millis;
        }

        /**
         * Returns how many whole calendar {@code units} lie between {@code threadTime}
         * and the current time; zero when both fall into the same unit.
         */
        public long unitsBetween(long threadTime, int units) {
            long unit = unitMillis(units);

            // Example with DAY_OF_YEAR: a post at 23:00 yesterday and a current time of 01:00
            // local fall into neighbouring day buckets. The result is -1, although only two hours
            // have passed.
            Calendar endDate = Calendar.getInstance();
            long d = endDate.getTimeInMillis();
            // Integer division puts both times into buckets counted from the epoch. The zone
            // offsets move the day edges to local midnight, and past times give negative results.
            return ((threadTime + endDate.getTimeZone().getOffset(threadTime)) / unit
                    - (d + endDate.getTimeZone().getOffset(d)) / unit);
        }


        /**
         * Runs a Glide request whose model is the ApplicationInfo itself, using DirectModelLoader
         * for the model and ApplicationInfoToDrawableDecoder to produce the Drawable. Disk caching
         * is turned off. A null view or info leaves the ImageView untouched, including any icon
         * left from a recycled row.
         */
        public void loadIcon(ImageView imageView, ApplicationInfo appInfo) {
            if (imageView != null && appInfo != null) {
                Glide.with(imageView.getContext())
                        .using(new DirectModelLoader(), ApplicationInfo.class)
                        .from(ApplicationInfo.class)
                        .as(Drawable.class)
                        .decoder(new ApplicationInfoToDrawableDecoder(imageView.getContext()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .load(appInfo)
                        .into(imageView);
            }
        }

        public void bind(final NotificationEntry entry) {
            // Null content hides the view with GONE. A later bind sets it back to VISIBLE, which
            // matters because holders are recycled.
            if (entry.content != null) {
                content.setText(entry.content);
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }

            ApplicationInfo applicationInfo = null;
            // If the package is not installed, the icon is cleared and the entry's own title is
            // shown.
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(entry.packageName, 0);
                loadIcon(icon, applicationInfo);
                // A non-empty notification title takes precedence. Otherwise the installed app's
                // label is shown.
                if(entry.title != null && !entry.title.isEmpty()){
                    title.setText(entry.title);
                }else{
                    title.setText(context.getPackageManager().getApplicationLabel(applicationInfo));
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Glide.clear(icon);
                title.setText(entry.title);
            }

            // A new listener is set on every bind, so a click always refers to the entry currently
            // bound to the row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a PendingIntent, the app's launch intent is started.
                    // getLaunchIntentForPackage can return null, and any exception from
                    // startActivity is logged and swallowed.
                    if(entry.pendingIntent == null){
                        Logger.logError("TRACE", "pending intent is null");
                        Intent launcharIntent= context.getPackageManager().getLaunchIntentForPackage(entry.packageName);
                        try {
                            context.startActivity(launcharIntent);
                        }catch (Exception e) {
                            Logger.logError("TRACE", "pending intent is null start activity failed....");
                            e.printStackTrace();
                        }
                    }else{
                        Logger.logError("TRACE", "pending intent is not null: "+ entry.pendingIntent.toString());
                        try {
                            entry.pendingIntent.send();
                        } catch (PendingIntent.CanceledException e ) {
                            Logger.logError("TRACE", "pending intent canceled");
                            e.printStackTrace();
                            // A cancelled PendingIntent falls back to the same launch-intent path.
                            Intent launcharIntent= context.getPackageManager().getLaunchIntentForPackage(entry.packageName);
                            try {
                                context.startActivity(launcharIntent);
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // On both paths the entry is deleted from the model but not from this
                    // adapter's list. The row stays until reload or one of the remove methods
                    // runs.
                    NotificationModel.getInstance(context).deleteNotification(entry);
                }
            });

            // When unitsBetween returns 0, meaning the post is from the same local day, the time
            // is shown in h:mm a form. Any other day, past or future, is shown as day/month/year.
            SimpleDateFormat df = unitsBetween(entry.postTime, Calendar.DAY_OF_YEAR) == 0 ?
                    new SimpleDateFormat("h:mm a") : new SimpleDateFormat("dd/MM/yyyy");
            time.setText(df.format(new Date(entry.postTime)));

        }
    }
}
