/*
 * Hosts the boost flow. It first shows a scanning fragment, then swaps in a result fragment when a
 * BoostEvent arrives on the default EventBus. The activity registers with the bus in onCreate and
 * unregisters in onDestroy, so events reach it only while it exists. It also starts loading or
 * showing the ad slots used on this screen and releases the same four in onDestroy. Window
 * transition animations are zeroed both when it opens and when it pauses.
 */
package com.smart.clean.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bubble.shooter.casual.game.booster.R;
import com.google.android.gms.ads.AdSize;
import com.smart.clean.event.BoostEvent;
import com.smart.clean.ui.fragment.BoostResultFragment;
import com.smart.clean.ui.fragment.BoostScanningFragment;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.LocalUtil;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.remoteconf.config.AutoBoostConfigure;
import com.smart.utils.stats.Analytics;
import com.smart.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DBActivity extends BActivity {
    private ActionBar mActionBar;

    @Override
    public void onBackPressed() {
        // A back press shows the back interstitial only when it is already loaded, then always
        // falls through to the default back handling.
        if (NativeModel.getInstance(this, NativeModel.boostBackInterstitial).isInterstitialReady()) {
            NativeModel.getInstance(this, NativeModel.boostBackInterstitial).showInterstitialAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the entry transition is suppressed.
        super.overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_do_boost);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.activity_boost_label);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        EventBus.getDefault().register(this);
        // The transaction is skipped if the activity is already finishing. commitAllowingStateLoss
        // lets the commit go through even after state has been saved, at the cost of it possibly
        // being lost on restore.
        if (!isFinishing()) {
            BoostScanningFragment boostScanningFragment = BoostScanningFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, boostScanningFragment, "BSFragment").commitAllowingStateLoss();
        }

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            Analytics.logBoostEntry(this, intent.getStringExtra("entry_point"));
        }
        AppSettings settings = new AppSettings(this);
        // When the screen was reached through an auto-boost trigger, the last boost time is
        // recorded as half an interval ago. For example, an interval of 3,600,000 ms is stored as
        // now minus 1,800,000. The trigger flag is then cleared, so this runs once per trigger.
        if (settings.isAutoBoostTrigger()) {
            Analytics.logEvent("BA Postpone");
            long interval = AutoBoostConfigure.getCurrentConfigure().interval / 2L;
            settings.setLastAutoBoostTime(System.currentTimeMillis() - interval);
            settings.setAutoBoostTrigger(false);
        }
        boolean isAllowedRegion = LocalUtil.isAllowedRegion(this);
        // The two result ad slots load while scanning runs, so they can be ready when the result
        // fragment replaces it.
        NativeModel.getInstance(this, NativeModel.boostResultNative).loadNative(this, isAllowedRegion, AdSize.MEDIUM_RECTANGLE);
        NativeModel.getInstance(this, NativeModel.resultNative2).loadNative(this, AdSize.MEDIUM_RECTANGLE);
        NativeModel.getInstance(this, NativeModel.boostInInterstitial).showInterstitial(this);
        NativeModel.getInstance(this, NativeModel.boostBackInterstitial).showInterstitial(this, isAllowedRegion);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        NativeModel.release(this, NativeModel.boostResultNative);
        NativeModel.release(this, NativeModel.resultNative2);
        NativeModel.release(this, NativeModel.boostBackInterstitial);
        NativeModel.release(this, NativeModel.boostInInterstitial);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread because it performs a fragment transaction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BoostEvent event) {
        Logger.log("DBActivity", "onEvent--BoostEvent ---" + event);
        if (!isFinishing()) {
            BoostResultFragment boostResultFragment = BoostResultFragment.newInstance();
            // It replaces the scanning fragment in the same container; no back stack entry is
            // added, so back leaves the activity instead of returning to scanning.
            getSupportFragmentManager()
                    .beginTransaction().replace(R.id.content_container, boostResultFragment, null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see the newest intent, but the entry_point extra is logged
        // only in onCreate.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen directly and skips the back interstitial shown in
        // onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            if (!isFinishing()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Zeroes the transition when leaving, matching the one suppressed in onCreate.
        overridePendingTransition(0, 0);
    }
}
