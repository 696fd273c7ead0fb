/*
 * Checks that a memory figure above the int range survives in CleanModel. A process message sets
 * the app's and the model's size, and a second message's SizeUpdateEvent, received by this test
 * through the default EventBus, must carry the same total.
 */
package com.smart.clean.mod;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.smart.clean.mod.memory.RunningAppInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CleanModelTest {
    private CleanModel.SizeUpdateEvent size;

    @Subscribe
    public void onEvent(CleanModel.SizeUpdateEvent event) {
        size = event;
    }

    @Test
    public void memoryOfTwoGigabytesOrMoreIsCountedInFull() {
        CleanModel model = new CleanModel();
        RunningAppInfo game = new RunningAppInfo(new int[]{1}, 10001, "com.example.game", "Game", 3000000, null, null);
        model.handleMessage(Message.obtain(null, 1, game));
        // The expected 3072000000 is 3000000 × 1024, which is above the int maximum of 2147483647.
        assertEquals(3072000000L, game.getSize());
        assertEquals(3072000000L, model.getTotalSize());

        // Registering only around the second message means just that message's event is recorded
        // in size.
        EventBus.getDefault().register(this);
        model.handleMessage(Message.obtain(null, 4, 3000000, 3000000));
        EventBus.getDefault().unregister(this);
        assertEquals(3072000000L, size.junkBytes);
    }
}
