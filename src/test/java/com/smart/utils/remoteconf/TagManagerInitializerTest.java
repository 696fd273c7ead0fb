/*
 * Checks that the packaged default container turns on remote-gated features: auto boost starts
 * disabled with no container holder, and after init with the raw container it is on with
 * ramShreshold 70, alongside the floating window and charge lock.
 */
package com.smart.utils.remoteconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.utils.remoteconf.config.AutoBoostConfigure;
import com.smart.utils.remoteconf.config.FloatingWindowConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagManagerInitializerTest {

    @Test
    public void shippedDefaultContainerTurnsRemoteGatedFeaturesOn() {
        ConfContainerHolderSingleton.setContainerHolder(null);
        assertFalse(AutoBoostConfigure.getCurrentConfigure().enable);

        TagManagerInitializer.init(RuntimeEnvironment.getApplication(), "GTM-DEFAULT", R.raw.gtm_default_container);
        // This drains tasks queued on Robolectric's main looper, so anything init posted there has
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        AutoBoostConfigure autoBoost = AutoBoostConfigure.getCurrentConfigure();
        assertTrue(autoBoost.enable);
        assertEquals(70, autoBoost.ramShreshold);
        assertTrue(FloatingWindowConfigure.enableFloatingWindow());
        assertTrue(ConfContainerHolderSingleton.isChargeLockEnabled());
    }
}
