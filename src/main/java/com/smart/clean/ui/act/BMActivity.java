/*
 * Hosts the battery saver screen. onCreate picks which fragment fills content_container from the
 * entry_point extra and the last saved run time, then asks NativeModel for this screen's native
 * ads and interstitials. While the activity is registered, a BatterySaverEvent on the EventBus
 * swaps in BatteryOptimizeFragment on the main thread. The EventBus registration in onCreate is
 * paired with unregistration in onDestroy, which also releases the four NativeModel slots
 * requested in onCreate.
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
import com.smart.clean.event.BatterySaverEvent;
import com.smart.clean.ui.fragment.BatteryAnalyzeFragment;
import com.smart.clean.ui.fragment.BatteryOptimizeFragment;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.LocalUtil;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BMActivity extends BActivity {
	private Toolbar toolbar;

	@Override
	public void onBackPressed() {
		// The back interstitial is shown only when NativeModel reports it ready; the activity goes
		// back through super either way.
		if (NativeModel.getInstance(this,
				NativeModel.saverBackInterstitial).isInterstitialReady()) {
			NativeModel.getInstance(this,
					NativeModel.saverBackInterstitial).showInterstitialAd();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.a_battery_mgr);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Paired with the unregister in onDestroy, so the bus holds no reference to a destroyed
		// activity.
		EventBus.getDefault().register(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.activity_battery_saver);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		AppSettings prefs = new AppSettings(this);
		// Example: if l was saved 10 minutes ago (600000 ms), the difference is not over 900000,
		// so back is false. A stored 0 counts as never run and gives true.
		long l = prefs.getLastBatterySaverTime();
		// Run the analysis again when there was no run in the last 15 minutes
		boolean back = l == 0 || System.currentTimeMillis() - l > 900000L;

		Intent intent = getIntent();
		boolean outside = false;
		if (intent != null && intent.hasExtra("entry_point")) {
			String data = intent.getStringExtra("entry_point");
			Analytics.logBatteryEntry(this, data);
            // Only the exact, case-sensitive value auto_battery_saver sets outside. Any other
            // entry point, or a missing extra, takes the analysis path.
            outside = data.equals("auto_battery_saver");
		}
		if (outside) {
			// The automatic path records the run through saveLastBatterySaverTime, which
			// getLastBatterySaverTime reads back on later opens, and increments the auto saver
			// count by one.
			prefs.saveLastBatterySaverTime();
			prefs.setAutoSaverCount(prefs.getAutoSaverCount() + 1);
			BatteryOptimizeFragment bo = BatteryOptimizeFragment.newInstance();
			// Both branches replace into the same container under their own tag, BOFragment or
			// BAFragment, so only one of the two fragments is shown.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_container, bo, "BOFragment").commit();
		} else {
			BatteryAnalyzeFragment bb = BatteryAnalyzeFragment.newInstance(back);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_container, bb, "BAFragment").commit();
		}

		// setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window w = getWindow();
			if (w != null) {
				w.setStatusBarColor(getResources().getColor(R.color.colorAccent));
			}
		}
                
        // The region check is passed only to the result native ad and the back interstitial. The
        // second native ad and the entry interstitial are requested without it.
        boolean adEnabled = LocalUtil.isAllowedRegion(this);
		NativeModel.getInstance(this, NativeModel.saverResultNative).loadNative(this, adEnabled, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        NativeModel.getInstance(this, NativeModel.resultNative2).loadNative(this, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
		NativeModel.getInstance(this, NativeModel.saverBackInterstitial).showInterstitial(this, adEnabled);
		NativeModel.getInstance(this, NativeModel.saverInInterstitial).showInterstitial(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		NativeModel.release(this, NativeModel.saverResultNative);
		NativeModel.release(this, NativeModel.resultNative2);
		NativeModel.release(this, NativeModel.saverBackInterstitial);
		NativeModel.release(this, NativeModel.saverInInterstitial);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BatterySaverEvent event) {
		// ThreadMode.MAIN delivers the event on the UI thread, where the transaction is committed.
		// Each event replaces the content with a fresh BatteryOptimizeFragment.
		Logger.debug("BMActivity", "onEvent--BatterySaverEvent ---" + event);
		BatteryOptimizeFragment bo = BatteryOptimizeFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_container, bo, "BOFragment").commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls see the new intent, but onCreate does not run again, so its entry
		// point is not acted on here.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The up arrow finishes the activity directly, so it bypasses onBackPressed and the back
		// interstitial.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
