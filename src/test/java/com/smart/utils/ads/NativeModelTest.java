/*
 * Checks native ad loading. Tests fetch a NativeModel per placement after the tag manager has
 * taken its default container, then call loadNative to start a load. getNative returns null when
 * no ad is ready and calls the listener later. The tests cover delivery through a placement's
 * first entry, a placement whose daily count is at its cap, an adapter that must announce each row
 * it adds, and a Facebook loader's failure reaching its listener.
 */
package com.smart.utils.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.adapter.CleanResultAdapter;
import com.smart.utils.remoteconf.TagManagerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeModelTest {

    @Test
    public void placementLoadsThroughItsFirstEntryAndHandsTheAdToTheWaitingCaller() {
        Context context = RuntimeEnvironment.getApplication();
        // The container comes from a raw resource bundled with the app; the idle afterwards runs
        // any work the initializer posted before a placement reads it.
        TagManagerInitializer.init(context, "GTM-DEFAULT", R.raw.gtm_default_container);
        shadowOf(Looper.getMainLooper()).idle();
        final List<NativeHolder> delivered = new ArrayList<>();

        NativeModel model = NativeModel.getInstance(context, NativeModel.boostResultNative);
        model.loadNative(context, false);
        NativeHolder ready = model.getNative(new NativeModel.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeHolder holder) {
                delivered.add(holder);
            }
        });
        // Nothing is ready straight after loadNative, so getNative returns null and keeps the
        // listener; the idle below is what delivers the ad.
        assertNull(ready);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, delivered.size());
        // The holder's type and the ad's title tie the delivered ad to this placement's first
        // entry.
        assertEquals("fb", delivered.get(0).type);
        com.facebook.ads.NativeAd ad = (com.facebook.ads.NativeAd) delivered.get(0).ad;
        assertTrue(ad.isAdLoaded());
        assertEquals("boost_result_native_1_fb", ad.getAdTitle());
    }

    @Test
    public void aPlacementAtItsCapADayAgoLoadsAgainAfterAnotherPlacementStartedItsDay() {
        Context context = RuntimeEnvironment.getApplication();
        TagManagerInitializer.init(context, "GTM-DEFAULT", R.raw.gtm_default_container);
        shadowOf(Looper.getMainLooper()).idle();
        // both placements showed their daily 20 ads yesterday
        context.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE).edit()
                .putLong("count_saver_result_native_1", 20).putLong("count_cooler_result_native_1", 20).apply();
        final List<NativeHolder> delivered = new ArrayList<>();

        // The saver placement loads first; only after that is the cooler placement, also at 20,
        // expected to load and deliver exactly one ad.
        NativeModel.getInstance(context, NativeModel.saverResultNative).loadNative(context, false);
        NativeModel cooler = NativeModel.getInstance(context, NativeModel.coolerResultNative);
        cooler.loadNative(context, false);
        assertNull(cooler.getNative(new NativeModel.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeHolder holder) {
                delivered.add(holder);
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, delivered.size());
    }

    @Test
    public void anAdTypeTheResultListCantShowAddsAndAnnouncesNoRow() {
        Context context = RuntimeEnvironment.getApplication();
        TagManagerInitializer.init(context, "GTM-DEFAULT", R.raw.gtm_default_container);
        shadowOf(Looper.getMainLooper()).idle();
        // with Facebook off, the first load passes over the fb entry and the next one serves "aan"
        NativeModel model = NativeModel.getInstance(context, NativeModel.cleanResultNative);
        model.loadNative(context, 320, 80, true);
        // The adapter is created between the two loads, and the observer starts from its current
        // count. The final check therefore holds only if every row added afterwards was announced
        // with an insert.
        CleanResultAdapter adapter = new CleanResultAdapter(context, new View(context));
        final int[] announced = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                announced[0] += itemCount;
            }
        });
        model.loadNative(context, 320, 80, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(announced[0], adapter.getItemCount());
    }

    @Test
    public void failedLoadReachesTheWaitingListenersErrorCallback() {
        final List<String> heard = new ArrayList<>();
        // The loader is used here on its own, without NativeModel, and its listener is attached
        // only after load() has started.
        FbNativeAdLoader loader = new FbNativeAdLoader(RuntimeEnvironment.getApplication(), "");
        loader.load();
        loader.getNativeAd(new FbNativeAdLoader.FbNativeListener() {
            @Override
            public void onLoaded(com.facebook.ads.NativeAd ad) {
                heard.add("loaded");
            }

            @Override
            public void onFailed() {
                heard.add("failed");
            }
        });
        // Idling delivers the outcome: onFailed is heard exactly once, onLoaded never, and the
        // loader does not report itself loaded.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[failed]", heard.toString());
        assertFalse(loader.isLoaded());
    }
}
