/*
 * Runs as the notification listener that, when the user's clean setting is on, takes clearable
 * notifications posted by other, non-whitelisted apps off the status bar and records them in the
 * shared NotificationModel. Each captured StatusBarNotification is also kept in
 * activeNotifications so its content intent can later be fired through a broadcast command. Model
 * refresh, change and remove callbacks all lead to updateNotificationClean, which redraws one
 * ongoing summary notification (id 4140) with the count and up to four app icons, or cancels it
 * when the model is empty. onCreate must run first: it creates the settings and filter objects and
 * registers the receiver and model listeners, which onDestroy removes.
 */
package com.smart.clean.ui.svc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.notification.AppInfoManager;
import com.smart.clean.mod.notification.NotificationEntry;
import com.smart.clean.mod.notification.NotificationModel;
import com.smart.clean.ui.act.HMActivity;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.utils.log.Logger;

import java.util.ArrayList;

public class NotificationCleanMonitor extends NotificationListenerService {


    /**
     * Receives the app's control broadcasts; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private CommandReceiver commandReceiver = new CommandReceiver();

    /**
     * Captured notifications, matched by id and package name. They stay here after being cancelled
     * from the status bar, which is how launchNotificationOrApp can still send their content
     * intent. Code that writes to the list locks on it.
     */
    private ArrayList<StatusBarNotification> activeNotifications = new ArrayList<>();


    class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Acts only on the control action; the command extra then picks one of three commands,
            // and any other value is ignored.
            if (intent.getAction().equals("fast.junk.cleaner.service.NLSCONTROL")) {
                if ("clean_all".equals(intent.getStringExtra("fast.junk.cleaner.service.EXTRA_CMD"))) {
                    cleanAll();
                } else if ("cancel_cmd".equals(intent.getStringExtra("fast.junk.cleaner.service.EXTRA_CMD"))) {
                    // A missing id extra reads as 0.
                    int id = intent.getIntExtra("fast.junk.cleaner.service.EXTRA_ID", 0);
                    onItemCancelled(id);
                } else if ("start_app".equals(intent.getStringExtra("fast.junk.cleaner.service.EXTRA_CMD"))) {
                    int id = intent.getIntExtra("fast.junk.cleaner.service.EXTRA_ID", 0);
                    String packagName = intent.getStringExtra("fast.junk.cleaner.service.EXTRA_PACKAGE");
                    // start_app needs the id and package to find the captured notification, and
                    // the package alone for the launcher fallback.
                    launchNotificationOrApp(id, packagName);
                }
            }
        }
    }


    @Override
    public void onListenerConnected() {
    }



    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Own notifications are skipped so the summary this service posts is never cancelled by
        // it; whitelisted apps and non-clearable notifications pass through untouched. Until
        // onCreate sets the settings, isCleanEnabled is false and nothing is captured.
        if (isCleanEnabled() && sbn != null && sbn.isClearable() && isOtherPackage(sbn.getPackageName())) {
            synchronized (activeNotifications) {
                // A repost with the same id and package counts as an update, even if only the
                // model knew it, so the list keeps one item per pair.
                if (isNotificationTracked(sbn)) { // when update list
                    updateTrackedNotification(sbn);
                } else {
                    addTrackedNotification(sbn);   // when add new to list;
                }
            }

            // Cancelling comes after recording, so the content is already stored when the
            // notification leaves the status bar. API 21 added the key-based cancel; older
            // releases cancel by package, tag and id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cancelNotification(sbn.getKey());
            } else {
                cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
            }

        }

    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Only logs; the model entry and activeNotifications are left as they are, since the
        // system also calls this for every notification the service itself cancels.
        if (sbn.isClearable()) {
            Logger.debug("TRACE", "Notification removed: " + sbn.getPackageName());
        }
    }


    /**
     * Matches on id and package name only, so two notifications from one app that differ just by
     * tag count as the same. The model's list is checked too, so entries the model holds that were
     * not captured in this run are still recognised.
     */
    private boolean isNotificationTracked(StatusBarNotification sbn) {
        for (StatusBarNotification item : activeNotifications) {
            if (item.getId() == sbn.getId() && item.getPackageName().equals(sbn.getPackageName())) {
                return true;
            }
        }

        ArrayList<NotificationEntry> entries = NotificationModel.getInstance(NotificationCleanMonitor.this).getNotifications();
        // Locks the model's list while iterating it.
        synchronized (entries) {
            for (NotificationEntry entry : entries) {
                if (entry.id == sbn.getId() && sbn.getPackageName().equals(entry.packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isOtherPackage(String packageName) {
        // True when the package is neither this app nor on appFilter's whitelist.
        return !getPackageName().equals(packageName) && !appFilter.isWhite(packageName);
    }


    /**
     * Records a new capture in both activeNotifications and the model; onNotificationPosted calls
     * it while holding the activeNotifications lock.
     */
    private void addTrackedNotification(StatusBarNotification sbn) {
        activeNotifications.add(sbn);

        int id = sbn.getId();
        String packageName = sbn.getPackageName();
        Bundle bundle = sbn.getNotification().extras;
        String title = getText(bundle, Notification.EXTRA_TITLE);
        String text = getText(bundle, Notification.EXTRA_TEXT);
        // Body text falls back from EXTRA_TEXT to the ticker text and then to EXTRA_SUB_TEXT; a
        // notification whose only text is a ticker of "New mail" is stored with that as its text.
        // text stays null when all three are absent.
        if ((text == null || text.isEmpty()) && sbn.getNotification().tickerText != null) {
            text = new StringBuilder(sbn.getNotification().tickerText).toString();
        }
        if (text == null || text.isEmpty()) {
            text = getText(bundle, Notification.EXTRA_SUB_TEXT);
        }
        long time = sbn.getPostTime();
        String tag = sbn.getTag();


        Logger.debug("TRACE", "Notification add: " + sbn.getPackageName() + " id: " + sbn.getId());
        Logger.info("TRACE", "Notification add: " + sbn.getPackageName() + " title: " + title + " category: " + sbn.getNotification().category + " content: " + sbn.getNotification().tickerText
                + " subText: " + bundle.getString(Notification.EXTRA_SUB_TEXT)
                + " Info: " + bundle.getString(Notification.EXTRA_INFO_TEXT)
                + " textLines: " + bundle.getString(Notification.EXTRA_TEXT_LINES)
                + " contentIntent: " + sbn.getNotification().contentIntent);
        NotificationEntry entry = new NotificationEntry(id, packageName, tag, time, title, text);
        // The content intent is kept on the entry so the original target can still be opened after
        // the notification is gone.
        entry.pendingIntent = sbn.getNotification().contentIntent;
        NotificationModel.getInstance(NotificationCleanMonitor.this).addNotification(entry);
    }

    /**
     * Replaces the first list item with the same id and package by the new post, or just appends
     * it when only the model knew the pair, then hands a rebuilt entry to the model's update.
     */
    private void updateTrackedNotification(StatusBarNotification sbn) {


        StatusBarNotification oldNotification = null;
        for (StatusBarNotification item : activeNotifications) {
            if (item.getId() == sbn.getId() && item.getPackageName().equals(sbn.getPackageName())) {
                oldNotification = item;
                break;
            }
        }

        if (oldNotification != null) {
            activeNotifications.remove(oldNotification);
        }
        activeNotifications.add(sbn);


        int id = sbn.getId();
        String packageName = sbn.getPackageName();
        Bundle bundle = sbn.getNotification().extras;
        String title = getText(bundle, Notification.EXTRA_TITLE);
        String text = getText(bundle, Notification.EXTRA_TEXT);
        // Same text fallback as addTrackedNotification.
        if ((text == null || text.isEmpty()) && sbn.getNotification().tickerText != null) {
            text = new StringBuilder(sbn.getNotification().tickerText).toString();
        }
        if (text == null || text.isEmpty()) {
            text = getText(bundle, Notification.EXTRA_SUB_TEXT);
        }
        long time = sbn.getPostTime();
        String tag = sbn.getTag();


        Logger.info("TRACE", "Notification updated: " + sbn.getPackageName() + " title: " + title + " category: " + sbn.getNotification().category + " content: " + sbn.getNotification().tickerText
                + " subText: " + bundle.getString(Notification.EXTRA_SUB_TEXT)
                + " Info: " + bundle.getString(Notification.EXTRA_INFO_TEXT)
                + " textLines: " + bundle.getString(Notification.EXTRA_TEXT_LINES)
                + " contentIntent: " + sbn.getNotification().contentIntent);
        NotificationEntry entry = new NotificationEntry(id, packageName, tag, time, title, text);
        entry.pendingIntent = sbn.getNotification().contentIntent;
        NotificationModel.getInstance(NotificationCleanMonitor.this).updateNotification(entry);
    }


    /**
     * Both are created in onCreate; settings being null is what keeps isCleanEnabled false before
     * that.
     */
    private AppSettings settings;
    private AppInfoManager appFilter;

    /**
     * Title and text extras are CharSequences, often styled, which Bundle.getString reads as null.
     */
    private static String getText(Bundle bundle, String key) {
        CharSequence text = bundle.getCharSequence(key);
        return text != null ? text.toString() : null;
    }

    private boolean isCleanEnabled() {
        return settings != null ? settings.isNotificationClean() : false;
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.e("TRACE", "onBind...");
        // Calls getInstance only for its side effect; the result is discarded.
        NotificationModel.getInstance(NotificationCleanMonitor.this);
        return super.onBind(intent);

    }

    @Override
    public void onCreate() {
        Log.e("TRACE", "onCreate...");
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction("fast.junk.cleaner.service.NLSCONTROL");
        // Only senders holding this app's INTERNAL_BROADCAST permission can deliver commands.
        registerReceiver(commandReceiver, filter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);

        // onNotificationPosted reads both settings and appFilter, so they must exist before
        // notifications are handled.
        settings = new AppSettings(this);
        appFilter = new AppInfoManager(this);

        // Listeners are added before loadNotifications so any refresh it reports reaches
        // loadedListener and draws the first summary.
        NotificationModel.getInstance(NotificationCleanMonitor.this).addRefreshListener(loadedListener);
        NotificationModel.getInstance(NotificationCleanMonitor.this).addChangeListener(addedListener);
        NotificationModel.getInstance(NotificationCleanMonitor.this).addRemoveListener(removedListener);
        NotificationModel.getInstance(NotificationCleanMonitor.this).loadNotifications();
    }




    @Override
    public void onDestroy() {
        super.onDestroy();

        // Mirrors onCreate, so the model singleton no longer calls back into a destroyed service.
        unregisterReceiver(commandReceiver);
        NotificationModel.getInstance(NotificationCleanMonitor.this).removeRefreshListener(loadedListener);
        NotificationModel.getInstance(NotificationCleanMonitor.this).removeChangeListener(addedListener);
        NotificationModel.getInstance(NotificationCleanMonitor.this).removeRemoveListener(removedListener);


    }

    /**
     * Refresh and change both just redraw the summary from the model's current list.
     */
    private NotificationModel.OnRefreshListener loadedListener = new NotificationModel.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Logger.info("TRACE", "onNotificationLoaded.....");
            updateNotificationClean();
        }
    };


    private NotificationModel.OnNotificationChangeListener addedListener = new NotificationModel.OnNotificationChangeListener() {
        @Override
        public void onNotificationChanged(NotificationEntry entry) {
            Logger.info("TRACE", "onNotificationAdded.....");
            updateNotificationClean();
        }
    };


    private NotificationModel.OnNotificationRemoveListener removedListener = new NotificationModel.OnNotificationRemoveListener() {
        @Override
        public void onNotificationRemoved(NotificationEntry entry) {
            // Drops the captured notification matching the removed entry under the list lock, so
            // launchNotificationOrApp no longer finds it; the summary is redrawn afterwards,
            // outside the lock.
            StatusBarNotification notification = null;
            synchronized (activeNotifications) {
                for (StatusBarNotification item : activeNotifications) {
                    if (item.getId() == entry.id && item.getPackageName().equals(entry.packageName)) {
                        notification = item;
                        break;
                    }
                }
                if (notification != null) {
                    activeNotifications.remove(notification);
                }
            }
            updateNotificationClean();
        }
    };


    private NotificationManager notificationManager;
    private Notification lastNotification;

    /**
     * Rebuilds the summary from the model list: an empty list cancels notification 4140, otherwise
     * the same id is posted again, replacing the earlier summary.
     */
    private void updateNotificationClean() {
        ArrayList<NotificationEntry> el = NotificationModel.getInstance(NotificationCleanMonitor.this).getNotifications();
        Logger.info("TRACE", "updateNotificationClean: " + el.size());
        if (el.size() == 0) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            notificationManager.cancel(4140);
        } else {

            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.n_clean);
            // The message shows the full count, but only the first four entries get icons: with 7
            // entries the text reads "7 Notifications" and icons 1 to 4 show entries 0 to 3. Slots
            // beyond the count are set GONE rather than left at the layout's default.
            remoteViews.setTextViewText(R.id.message, el.size() + " Notifications");
            if (el.size() == 1) {
                setIconView(remoteViews, R.id.icon_1, el.get(0));
                remoteViews.setViewVisibility(R.id.icon_1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.icon_2, View.GONE);
                remoteViews.setViewVisibility(R.id.icon_3, View.GONE);
                remoteViews.setViewVisibility(R.id.icon_4, View.GONE);
            } else if (el.size() == 2) {
                setIconView(remoteViews, R.id.icon_1, el.get(0));
                setIconView(remoteViews, R.id.icon_2, el.get(1));
                remoteViews.setViewVisibility(R.id.icon_1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.icon_2, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.icon_3, View.GONE);
                remoteViews.setViewVisibility(R.id.icon_4, View.GONE);
            } else if (el.size() == 3) {
                setIconView(remoteViews, R.id.icon_1, el.get(0));
                setIconView(remoteViews, R.id.icon_2, el.get(1));
                setIconView(remoteViews, R.id.icon_3, el.get(2));
                remoteViews.setViewVisibility(R.id.icon_1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.icon_2, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.icon_3, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.icon_4, View.GONE);
            } else {
                setIconView(remoteViews, R.id.icon_1, el.get(0));
                setIconView(remoteViews, R.id.icon_2, el.get(1));
                setIconView(remoteViews, R.id.icon_3, el.get(2));
                setIconView(remoteViews, R.id.icon_4, el.get(3));
                remoteViews.setViewVisibility(R.id.icon_1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.icon_2, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.icon_3, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.icon_4, View.VISIBLE);
            }


            // Since Android 8 a notification shows only on a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                        "notification_clean", getString(R.string.title_activity_notification_clean), NotificationManager.IMPORTANCE_LOW));
            }
            // Ongoing and not auto-cancelled, so the user cannot swipe it away or clear it by
            // tapping; the channel id matches the channel created above. On API levels above 14
            // the when time is Long.MAX_VALUE, the latest possible timestamp.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notification_clean")
                    .setSmallIcon(R.mipmap.ic_notification_sbar)
                    .setContent(remoteViews)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setWhen(Build.VERSION.SDK_INT > 14 ? Long.MAX_VALUE : System.currentTimeMillis());
            // Secret visibility hides it on a secure lock screen.
            builder.setVisibility(Notification.VISIBILITY_SECRET);
            Intent intent = new Intent(this, HMActivity.class);
            intent.putExtra("intent_goto", "NotificationCleaner");
            intent.putExtra("entry_point", "junk_notification_cleaner");
            // Request code 4140 with FLAG_UPDATE_CURRENT reuses one PendingIntent across redraws
            // and refreshes its extras each time.
            builder.setContentIntent(PendingIntent.getActivity(this, 4140, intent, PendingIntent.FLAG_UPDATE_CURRENT));


            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            lastNotification = builder.build();
            try {
                // Any failure to post is ignored, leaving the summary as it was.
                notificationManager.notify(4140, lastNotification);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Renders the app's icon drawable into an ARGB_8888 bitmap at its intrinsic size, since
     * RemoteViews takes a bitmap or a resource id, not a Drawable. If the package is no longer
     * installed, this app's launcher icon is shown instead.
     */
    private void setIconView(RemoteViews remoteViews, int resId, NotificationEntry obj) {
        PackageManager pm = getPackageManager();
        Drawable drawable;
        try {
            drawable = pm.getApplicationIcon(obj.packageName);
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            Canvas can = new Canvas(bitmap);
            drawable.draw(can);
            remoteViews.setImageViewBitmap(resId, bitmap);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            remoteViews.setImageViewResource(resId, R.mipmap.ic_launcher);
        }

    }


    private void onItemCancelled(int id) {
    }

    private void cleanAll() {
    }


    /**
     * Sends the captured notification's own content intent when it has one, as tapping the
     * original would have; otherwise opens the app through its launch intent, and starts nothing
     * if the app has none. A cancelled PendingIntent is only logged, without trying the launcher
     * fallback.
     */
    private void launchNotificationOrApp(int id, String packageName) {
        StatusBarNotification pendingNotification = null;
        for (StatusBarNotification item : activeNotifications) {
            if (item.getId() == id && item.getPackageName().equals(packageName)) {
                pendingNotification = item;
                break;
            }
        }

        if (pendingNotification != null && pendingNotification.getNotification().contentIntent != null) {
            try {
                pendingNotification.getNotification().contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                startActivity(intent);
            }
        }

        onItemCancelled(id);
    }


}
