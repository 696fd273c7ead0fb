/*
 * Holds the process-wide in-memory list of captured notifications and mirrors each change into
 * NotificationStore. add, update and delete change the list first under its own lock, then write
 * the store, then tell the matching listeners. loadNotifications reads the whole store on a pool
 * thread and, back on the main thread, replaces or merges the list and calls refresh listeners.
 * Each listener list is guarded by its own lock, separate from the list lock.
 */
package com.smart.clean.mod.notification;

import android.content.Context;
import android.os.AsyncTask;

import com.smart.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public class NotificationModel {

    private static NotificationModel instance;
    private NotificationStore store;
    private ArrayList<NotificationEntry> notifications = new ArrayList<>();
    private ArrayList<OnNotificationChangeListener> changeListeners = new ArrayList<>();
    private ArrayList<OnRefreshListener> refreshListeners = new ArrayList<>();
    private ArrayList<OnNotificationRemoveListener> removeListeners = new ArrayList<>();
    private Context context;

    private NotificationModel(Context context) {
        this.context = context.getApplicationContext();
        store = new NotificationStore(this.context);
    }

    /**
     * Created on the first call. Later calls return the same instance and ignore their context
     * argument.
     */
    public static NotificationModel getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationModel(context);
        }

        return instance;
    }

    /**
     * Sorts newest first: postTimes 2000 and 1000 give -1, so the 2000 entry comes first. It
     * compares rather than subtracts, so a large long difference cannot overflow the int result.
     */
    private Comparator timeComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            NotificationEntry entry1 = (NotificationEntry) first;
            NotificationEntry entry2 = (NotificationEntry) second;
            return (entry1.postTime > entry2.postTime) ? -1 : ((entry1.postTime < entry2.postTime) ? 1 : 0);
        }
    };

    /**
     * Sorts in place and hands back the live list itself, not a copy. Later add, update, delete
     * and load calls change that same list.
     */
    public ArrayList<NotificationEntry> getNotifications() {
        synchronized (notifications) {
            Collections.sort(notifications, timeComparator);
            return notifications;
        }
    }

    /**
     * No in-memory check for an existing entry is made here. The store decides between insert and
     * update by id and package.
     */
    public void addNotification(NotificationEntry entry) {
        Logger.log("TRACE", "SCNotificationModel: addNotification");
        synchronized (notifications) {
            notifications.add(entry);
        }

        store.saveNotification(entry);

        notifyChanged(entry);
    }

    /**
     * Must run while the list lock is held; that lock is re-entrant, so taking it again here is
     * allowed. pendingIntent is never stored, so loaded entries carry none. Each loaded entry
     * therefore takes the intent of the in-memory entry with the same id and package. The list is
     * then replaced by the loaded entries, so an in-memory entry with no stored row is dropped.
     */
    private void mergeNotifications(LinkedList<NotificationEntry> newNotifs) {
        synchronized (notifications) {
            Iterator<NotificationEntry> iter, nter;
            for (iter = notifications.iterator(); iter.hasNext(); ) {
                NotificationEntry oldEntry = iter.next();
                for (nter = newNotifs.iterator(); nter.hasNext(); ) {
                    NotificationEntry entry = nter.next();
                    if (oldEntry.id == entry.id && oldEntry.packageName.equals(entry.packageName)) {
                        entry.pendingIntent = oldEntry.pendingIntent;
                        break;
                    }
                }
            }
            notifications.clear();
            notifications.addAll(newNotifs);
        }
    }

    /**
     * Runs under the listener-list lock. A callback that adds or removes change listeners on the
     * same thread would change the list during iteration. Null listeners are skipped.
     */
    private void notifyChanged(NotificationEntry entry) {
        synchronized (changeListeners) {
            Iterator<OnNotificationChangeListener> iter;
            for (iter = changeListeners.iterator(); iter.hasNext(); ) {
                OnNotificationChangeListener listener = iter.next();
                if (listener != null) {
                    listener.onNotificationChanged(entry);
                }
            }
        }
    }

    private void notifyRemoved(NotificationEntry entry) {
        synchronized (removeListeners) {
            Iterator<OnNotificationRemoveListener> iter = removeListeners.iterator();
            while (iter.hasNext()) {
                OnNotificationRemoveListener listener = iter.next();
                if (listener != null) {
                    listener.onNotificationRemoved(entry);
                }
            }
        }
    }


    public void addChangeListener(OnNotificationChangeListener listener) {
        synchronized (changeListeners) {
            changeListeners.add(listener);
        }
    }

    public void addRefreshListener(OnRefreshListener listener) {
        synchronized (refreshListeners) {
            refreshListeners.add(listener);
        }
    }

    public void addRemoveListener(OnNotificationRemoveListener listener) {
        synchronized (removeListeners) {
            removeListeners.add(listener);
        }
    }

    /**
     * Returns at once. The loaded entries are applied later in onPostExecute, on the main thread.
     */
    public void loadNotifications() {
        new LoadNotificationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Replaces the first in-memory entry with the same id and package. If none matches, memory is
     * left as is, but the store is still updated and change listeners are still told.
     */
    public void updateNotification(NotificationEntry entry) {
        Logger.log("TRACE", "SCNotificationModel: updateNotification");
        synchronized (notifications) {
            NotificationEntry toRemove = null;
            for (Iterator<NotificationEntry> it = notifications.iterator(); it.hasNext(); ) {
                NotificationEntry e = it.next();
                if (e.id == entry.id && e.packageName.equals(entry.packageName)) {
                    toRemove = e;
                    break;
                }
            }
            if (toRemove != null) {
                notifications.remove(toRemove);
                notifications.add(entry);
            }
        }

        // The store write happens outside the list lock. The list is then re-sorted, because the
        // replacement entry was appended at the end and may carry a different postTime.
        store.updateNotification(entry);
        synchronized (notifications) {
            Collections.sort(notifications, timeComparator);
        }
        notifyChanged(entry);
    }

    /**
     * ArrayList.remove drops only the first occurrence, so a listener added twice needs two
     * removals.
     */
    public void removeChangeListener(OnNotificationChangeListener listener) {
        synchronized (changeListeners) {
            if (changeListeners.contains(listener)) {
                changeListeners.remove(listener);
            }
        }
    }

    public void removeRefreshListener(OnRefreshListener listener) {
        synchronized (refreshListeners) {
            if (refreshListeners.contains(listener)) {
                refreshListeners.remove(listener);
            }
        }
    }

    public void removeRemoveListener(OnNotificationRemoveListener listener) {
        synchronized (removeListeners) {
            if (removeListeners.contains(listener)) {
                removeListeners.remove(listener);
            }
        }
    }

    /**
     * Removes the first in-memory entry with the same id and package and then the stored row.
     * Remove listeners are told even when neither existed.
     */
    public void deleteNotification(NotificationEntry entry) {
        synchronized (notifications) {
            NotificationEntry toRemove = null;
            for (Iterator<NotificationEntry> it = notifications.iterator(); it.hasNext(); ) {
                NotificationEntry e = it.next();
                if (e.id == entry.id && e.packageName.equals(entry.packageName)) {
                    toRemove = e;
                    break;
                }
            }
            if (toRemove != null) {
                notifications.remove(toRemove);
            }
        }


        store.deleteNotification(entry);
        notifyRemoved(entry);
    }


    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnNotificationChangeListener {
        void onNotificationChanged(NotificationEntry entry);
    }

    public interface OnNotificationRemoveListener {
        void onNotificationRemoved(NotificationEntry entry);
    }

    /**
     * Loads rows on AsyncTask's pool thread and applies them on the main thread.
     */
    private class LoadNotificationsTask extends AsyncTask<Void, Void, LinkedList<NotificationEntry>> {

        @Override
        protected LinkedList<NotificationEntry> doInBackground(Void... params) {
            return store.loadAll();
        }

        @Override
        protected void onPostExecute(LinkedList<NotificationEntry> result) {
            synchronized (notifications) {
                // An empty list has no pendingIntents to carry over, so the loaded entries are
                // added directly. Otherwise the merge copies the intents across.
                if (notifications.isEmpty()) {
                    notifications.addAll(result);
                } else {
                    mergeNotifications(result);
                }

                Collections.sort(notifications, timeComparator);
            }

            for (NotificationEntry entry : result) {
                Logger.log("TRACE", "on post execute notification: " + entry.title + " content: " + entry.content + " postTime: " + entry.postTime);
            }

            synchronized (notifications) {
                for (NotificationEntry entry : notifications) {
                    Logger.log("TRACE", "on post execute after merge: " + entry.title + " content: " + entry.content + " postTime: " + entry.postTime);
                }
            }


            // Unlike change and remove listeners, refresh listeners are not checked for null.
            synchronized (refreshListeners) {
                Iterator<OnRefreshListener> iter = refreshListeners.iterator();
                while (iter.hasNext()) {
                    OnRefreshListener listener = iter.next();
                    listener.onRefresh();
                }
            }
        }
    }

}
