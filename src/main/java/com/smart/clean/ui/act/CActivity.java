/*
 * Hosts the cooler screen. onCreate uses the current CPU temperature and the last saved cooling
 * time to decide whether CoolerFragment opens in its already-cooled mode or in the hot mode, which
 * has a red toolbar and status bar. While the activity is registered, each CoolingDownEvent
 * recolours both bars on the main thread. The entry_point extra is logged and can force the main
 * native ad to load. onDestroy releases the four NativeModel slots from onCreate together with the
 * EventBus registration.
 */
package com.smart.clean.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import com.bubble.shooter.casual.game.booster.R;
import com.google.android.gms.ads.AdSize;
import com.smart.clean.event.CoolingDownEvent;
import com.smart.clean.mod.CpuTemperatureMonitor;
import com.smart.clean.ui.fragment.CoolerFragment;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.LocalUtil;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CActivity extends BActivity {
    private Toolbar toolbar;

    @Override
    public void onBackPressed() {
        // The back interstitial is shown only when it is ready; super.onBackPressed runs
        // regardless.
        if (NativeModel.getInstance(this, NativeModel.coolerBackInterstitial)
                .isInterstitialReady()) {
            NativeModel.getInstance(this, NativeModel.coolerBackInterstitial)
                    .showInterstitialAd();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        setContentView(R.layout.a_cooling);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_cooler_label);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AppSettings prefs = new AppSettings(this);
        long lastCoolerTime = prefs.getLastCoolerTime();

        // Example: at 45 degrees with a cooling 10 minutes ago, both conditions hold and back is
        // true. At 55 degrees, with no saved time (0), or with the last cooling more than 1800000
        // ms ago, back is false.
        CpuTemperatureMonitor coolerMgr = CpuTemperatureMonitor.getInstance();
        // Already cooled: below 50 degrees and cooled within the last 30 minutes
        boolean back = !(coolerMgr.getCpuTemperature() >= 50.0f) && !(lastCoolerTime == 0 || System.currentTimeMillis() - lastCoolerTime > 1800000L);
        
        // back is passed to CoolerFragment.newInstance. Only the false path also paints the
        // toolbar and status bar with temp_red_hot, so the cooled mode keeps the theme colours.
        if (back) {
            CoolerFragment ch = CoolerFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, ch, "CFragment").commit();
        } else {
            CoolerFragment ch = CoolerFragment.newInstance(false);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, ch, "CFragment").commit();
            int color = getResources().getColor(R.color.temp_red_hot);
            if (toolbar != null) {
                toolbar.setBackgroundColor(color);
            }
            // Status bar colouring needs API 21 or later.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.setStatusBarColor(color);
            }
        }

        // Notification and floating-window entry points, matched ignoring case, pass true as the
        // main ad's load flag even when the region check gives false.
        boolean cancel = false;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.logCoolerEntry(this, entryPoint);
            // Example: an entry point of FLOATINGWINDOW sets cancel, so loadNative gets true even
            // when isAllowedRegion returns false. A missing extra leaves cancel false, and the
            // region result alone decides.
            cancel = entryPoint.equalsIgnoreCase("Conf_Notification_Cooler") || entryPoint.equalsIgnoreCase("Notification") || entryPoint.equalsIgnoreCase("FloatingWindow");
        }
        boolean adEnabled = LocalUtil.isAllowedRegion(this);

        NativeModel.getInstance(this, NativeModel.coolerResultNative).loadNative(this, adEnabled || cancel, AdSize.MEDIUM_RECTANGLE);
        // The second native ad and the entry interstitial take no region flag.
        NativeModel.getInstance(this, NativeModel.resultNative2).loadNative(this, AdSize.MEDIUM_RECTANGLE);
        // The back interstitial takes only the region result, not cancel.
        NativeModel.getInstance(this, NativeModel.coolerBackInterstitial).showInterstitial(this, adEnabled);
        NativeModel.getInstance(this, NativeModel.coolerInInterstitial).showInterstitial(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Releases the same four slots that onCreate requested, before super.onDestroy.
        NativeModel.release(this, NativeModel.coolerResultNative);
        NativeModel.release(this, NativeModel.resultNative2);
        NativeModel.release(this, NativeModel.coolerBackInterstitial);
        NativeModel.release(this, NativeModel.coolerInInterstitial);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CoolingDownEvent cds) {
        // cds.color is applied to both bars, so each event overrides the temp_red_hot colour set
        // in onCreate. ThreadMode.MAIN makes the view changes run on the UI thread.
        Logger.debug("CActivity", "CoolingDownEvent :" + cds.color);
        if (toolbar != null) {
            toolbar.setBackgroundColor(cds.color);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(cds.color);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new intent, but the entry-point handling in onCreate is
        // not repeated.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity without going through onBackPressed, so the back interstitial
        // is not offered here.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
