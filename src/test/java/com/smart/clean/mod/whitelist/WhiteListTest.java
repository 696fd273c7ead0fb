/*
 * Exercises WhiteList listener callbacks. Adding an item that is already present stays silent.
 * Removing an absent item through remove reports nothing. removeItem reports onDropped rather than
 * onRemoved. The list ends empty.
 */
package com.smart.clean.mod.whitelist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

    @Test
    public void addIgnoresDuplicatesAndTellsListenersOfNewItemsOnly() {
        // getInstance may hand back an instance that earlier code has already filled, so it is
        // cleared first.
        WhiteList list = WhiteList.getInstance(RuntimeEnvironment.getApplication());
        list.clear();
        final List<String> heard = new ArrayList<>();
        WhiteList.Listener listener = new WhiteList.Listener() {
            public void onAdded(String s) { heard.add("+" + s); }
            public void onRemoved(String s) { heard.add("-" + s); }
            public void onDropped(String s) { heard.add("x" + s); }
        };
        list.addListener(listener);
        list.add("com.a");
        // The duplicate add produces no second "+com.a" entry.
        list.add("com.a");
        // com.b was never added, so no "-" entry appears.
        list.remove("com.b");
        list.removeItem("com.a");
        // Detaching the listener keeps it from hearing later changes made through the same
        // instance.
        list.removeListener(listener);
        assertEquals("[+com.a, xcom.a]", heard.toString());
        assertEquals(0, list.getItems().size());
    }
}
