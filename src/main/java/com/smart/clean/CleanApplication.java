package com.smart.clean;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.BatteryMonitor;
import com.smart.clean.mod.MemoryMonitor;
import com.smart.clean.mod.NetworkSpeedMonitor;
import com.smart.clean.mod.StatusColorManager;
import com.smart.clean.mod.StorageStats;
import com.smart.clean.mod.memory.MemoryScanner;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.svc.StayService;
import com.smart.utils.remoteconf.TagManagerInitializer;
import com.smart.utils.stats.AppsFlyerStats;

import org.litepal.LitePalApplication;

/**
 * The app's process: LitePal's context, the remote config, the stats, and the monitors and
 * figures that the screens read before any of them sets them up.
 */
public class CleanApplication extends LitePalApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        TagManagerInitializer.init(this, "GTM-DEFAULT", R.raw.gtm_default_container);
        AppsFlyerStats.setContext(this);
        new AppSettings(this).recordFirstLaunch();
        MemoryScanner.INSTANCE.init(this);
        BatteryMonitor.getInstance().init(this);
        MemoryMonitor.getInstance().init(this);
        MemoryMonitor.getInstance().start();
        NetworkSpeedMonitor.getInstance().init(this);
        StatusColorManager.getInstance().init(this);
        StorageStats.INSTANCE.refresh();
        StayService.start(this);
    }
}
