/*
 * Holds one shared in-memory list of strings and notifies registered listeners of changes. add
 * ignores duplicates and reports onAdded. remove and removeItem delete an item in the same way but
 * report onRemoved and onDropped respectively, so listeners can tell the two paths apart.
 * Listeners are called synchronously, in the order they registered.
 */
package com.smart.clean.mod.whitelist;

import android.content.Context;

import java.util.ArrayList;

public class WhiteList {

    private static WhiteList instance;
    private ArrayList<Listener> listeners = new ArrayList<>();
    private ArrayList<String> items = new ArrayList<>();

    private WhiteList() {
    }

    public static WhiteList getInstance(Context context) {
        if (instance == null) {
            instance = new WhiteList();
        }
        return instance;
    }

    public void clear() {
        items.clear();
    }

    public void addListener(Listener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public boolean contains(String item) {
        return items.contains(item);
    }

    /**
     * Returns the live list, so changes made through it reach no listener.
     */
    public ArrayList<String> getItems() {
        return items;
    }

    public void removeListener(Listener l) {
        if (!listeners.remove(l)) {
            listeners.remove(l);
        }
    }

    public void add(String item) {
        if (!items.contains(item)) {
            items.add(item);

            // A listener that adds or removes listeners during this callback causes a
            // ConcurrentModificationException, because the ArrayList is being iterated.
            for (Listener listener : listeners) {
                listener.onAdded(item);
            }
        }
    }

    public void remove(String item) {
        if (items.contains(item)) {
            items.remove(item);

            for (Listener listener : listeners) {
                listener.onRemoved(item);
            }
        }
    }
    /**
     * Same removal as remove, but listeners receive onDropped instead of onRemoved.
     */
    public void removeItem(String item) {
        if (items.contains(item)) {
            items.remove(item);

            for (Listener listener : listeners) {
                listener.onDropped(item);
            }
        }
    }

    public interface Listener {
        void onAdded(String string);
        void onRemoved(String string);
        void onDropped(String string);
    }
}
