package com.smart.utils.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bubble.shooter.casual.game.booster.R;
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
        assertNull(ready);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, delivered.size());
        assertEquals("fb", delivered.get(0).type);
        com.facebook.ads.NativeAd ad = (com.facebook.ads.NativeAd) delivered.get(0).ad;
        assertTrue(ad.isAdLoaded());
        assertEquals("boost_result_native_1_fb", ad.getAdTitle());
    }

    @Test
    public void failedLoadReachesTheWaitingListenersErrorCallback() {
        final List<String> heard = new ArrayList<>();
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
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[failed]", heard.toString());
        assertFalse(loader.isLoaded());
    }
}
