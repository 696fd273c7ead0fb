/*
 * Hosts the main screen as three pager tabs (home, tools, summary) that are kept in sync with a
 * bottom navigation bar. On creation it may show an already loaded splash interstitial and
 * subscribes to EventBus for color, app-lock and memory events; the subscription lasts until
 * onDestroy. It then restores the selected tab, counts an app open for the rating dialog, may
 * install a launcher shortcut, and routes an "intent_goto" extra to a feature screen. That routing
 * runs both in onCreate and in onNewIntent. Memory usage events drive StatusColorManager, and
 * color events recolor the status bar and the bottom bar.
 */
package com.smart.clean.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bubble.shooter.casual.game.booster.R;
import com.android.mobad.data.InterstitialPrefs;
import com.smart.clean.event.AppLockEvent;
import com.smart.clean.event.ColorChangeEvent;
import com.smart.clean.mod.MemoryMonitor;
import com.smart.clean.mod.StatusColorManager;
import com.smart.clean.ui.dialog.RateUsDialog;
import com.smart.clean.ui.fragment.AdvancedFragment;
import com.smart.clean.ui.fragment.HomeFragment;
import com.smart.clean.ui.fragment.SummaryFragment;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.ActivityTracker;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.clean.ui.view.widgets.BottomNavigationBar;
import com.smart.lock.app.activities.LockDeleteSelfPasswordActivity;
import com.smart.lock.app.activities.LockMasterActivity;
import com.smart.lock.app.helper.PreferenceHelper;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HMActivity extends BActivity {
	private BottomNavigationBar bottomNavigation;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The splash interstitial is shown only if it has already finished loading, and that slot
		// is then released. An ad that is not ready is skipped rather than waited for.
		if (NativeModel
				.getInstance(this, NativeModel.splashInterstitial)
				.isInterstitialReady()) {
			NativeModel
					.getInstance(this, NativeModel.splashInterstitial)
					.showInterstitialAd();
			NativeModel.release(this, NativeModel.splashInterstitial);
		}

		// Registration is balanced by the unregister in onDestroy. The three @Subscribe handlers
		// below are delivered on the main thread.
		EventBus.getDefault().register(this);

		showForceUpdateIfNeeded();

		// getInstance can return null here, so both uses of the color manager in this class are
		// guarded.
		if (StatusColorManager.getInstance() != null) {
			StatusColorManager.getInstance().resetColors();
		}

		setContentView(R.layout.a_home_main);
		InterstitialPrefs
				.getInstance()
				.setOuterAdsShowing(false);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		final AppSettings appSettings = new AppSettings(HMActivity.this);

		bottomNavigation = (BottomNavigationBar) findViewById(R.id.bottomNavigation);
		bottomNavigation.setVisibility(View.VISIBLE);

		// The page count is fixed at three, and positions 0, 1 and 2 map to the home, advanced
		// tools and summary fragments.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int position) {
				Fragment fragment = null;
				if (position == 0) {
					fragment = HomeFragment.newInstance();
				} else if (position == 1) {
					fragment = AdvancedFragment.newInstance();
				} else if (position == 2) {
					fragment = SummaryFragment.newInstance();
				}
				return fragment;
			}
		});
		// A limit of 3 with only three pages keeps every tab's fragment alive once it has been
		// created.
		viewPager.setOffscreenPageLimit(3);
		// The three arrays are parallel by tab index: normal icon, selected icon and badge flag.
		// Only tab 1 can carry a badge, and only while the tools tab has not yet been seen.
		bottomNavigation.setItems(
				new int[]{R.mipmap.ic_navi_home, R.mipmap.ic_navi_tools, R.mipmap.ic_navi_more},
				new int[]{R.mipmap.ic_navi_home_selected, R.mipmap.ic_navi_tools_selected, R.mipmap.ic_navi_more_selected},
				new boolean[]{false, !appSettings.isToolTabFirstImpression(), false});

		// The bar listens to page changes so that swiping moves the selection. The item listener
		// set below covers the other direction, from a tap to a page change.
		viewPager.addOnPageChangeListener(bottomNavigation);

		if (!appSettings.isToolTabFirstImpression()) {
			// This listener is added only while the tools-tab badge is pending. The first time
			// page 1 is selected, the seen flag is persisted and the badge is hidden. Later
			// selections of page 1 just write the same values again.
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i1) {
				}

				@Override
				public void onPageSelected(int i) {
					if (i == 1) {
						AppSettings appSettings = new AppSettings(HMActivity.this);
						appSettings.setToolTabFirstImpression(true);
						bottomNavigation.setBadgeVisible(1, false);
					}
				}

				@Override
				public void onPageScrollStateChanged(int i) {
				}
			});
		}

		bottomNavigation.setOnItemSelectedListener(new BottomNavigationBar.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				viewPager.setCurrentItem(position, true);
			}
		});

		// Restores the tab index saved in onSaveInstanceState under the same key, defaulting to
		// the first tab.
		if (savedInstanceState != null) {
			int selectedItem = savedInstanceState.getInt("selected_fragment_item", 0);
			bottomNavigation.setSelectedItem(selectedItem);
		}

		// This runs on every onCreate, including recreation from a saved state, so each recreation
		// also counts as an open.
		RateUsDialog.newInstance(this).incrementOpenCount();

		createShortcut();

		// Routes the launch intent. Later intents delivered to this same instance are routed from
		// onNewIntent.
		handleGotoIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);

		// Dismisses a rating dialog that is still showing, so no dialog window outlives the
		// activity.
		AlertDialog alertDialog = RateUsDialog.newInstance(this).getDialog();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	/**
	 * The status bar color can only be set from API 21 onward, and
	 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect. The
	 * bottom bar is recolored on every API level.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ColorChangeEvent event) {

		Logger.debug("HMActivity", "changeColor" + event.statusBarColor);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			if (window != null) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(event.statusBarColor);
			}
		}
		if (bottomNavigation != null) {
			bottomNavigation.setBackgroundColor(event.navigationColor);
		}

	}

	/**
	 * Because "is_lock" defaults to true, a missing preference leads to the lock master screen.
	 * Only an explicit false opens the password screen, with the lock package and origin passed as
	 * extras.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AppLockEvent event) {
		Logger.debug("HMActivity", "EnterAppLock: enterAppLock" + event);
		Analytics.logEvent("click_app_lock");
		if (PreferenceHelper.getInstance().getBooleanWithDefault("is_lock", true)) {
			enterAppLock();
		} else {
			Intent intent = new Intent(this, LockDeleteSelfPasswordActivity.class);
			intent.putExtra("lock_package_name", "com.smart.lock");
			intent.putExtra("lock_from","lock_from_lock_main_activity");
			startActivity(intent);
		}
	}

	/**
	 * Converts the reported memory info into a usage percentage and animates the status colors
	 * toward that value.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final MemoryMonitor.MemoryInfoEvent event) {
		int memUsage = MemoryUtils.getMemoryUsagePercent(event.memoryInfo);
		if (StatusColorManager.getInstance() != null) {
			StatusColorManager.getInstance().animateTo(memUsage);
		}
	}

	private void enterAppLock() {
		startActivity(new Intent(this, LockMasterActivity.class));
	}

	/**
	 * The shortcut is requested only when boost charge is enabled and no shortcut is recorded yet.
	 * The flag is saved before the broadcast, so the request is made at most once whatever the
	 * launcher does with it.
	 */
	private void createShortcut() {
		final AppSettings appSettings = new AppSettings(HMActivity.this);
		if (appSettings.isBoostChargeEnabled()
				&& !appSettings.isShortcutCreated()) {

			appSettings.setShortcutCreated(true);
			// The shortcut opens OTBActivity in a new task, clearing any activities above an
			// existing instance, and with no transition animation.
			Intent shortcutIntent = new Intent(this, OTBActivity.class);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			shortcutIntent.setAction("android.intent.action.VIEW");

			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.shortcut_name));
			Parcelable icon = Intent.ShortcutIconResource.fromContext(HMActivity.this,
					R.mipmap.ic_shortcut);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// This uses the launcher's legacy install broadcast, with "duplicate" set to false so
			// an identically named shortcut is not added again.
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			intent.putExtra("duplicate", false);

			Logger.debug("HMActivity", "addShortcut");
			HMActivity.this.sendBroadcast(intent);
		}

		// Tracking runs on every call, whether or not a shortcut was created.
		ActivityTracker.track(this, "HMActivity");
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest intent rather
		// than the original launch intent.
		this.setIntent(intent);
		handleGotoIntent(intent);
	}

	/**
	 * For example, an "intent_goto" of "clean" opens CJActivity. "NotificationCleaner" opens
	 * NCActivity when notification cleaning is enabled in settings, and NCEActivity otherwise.
	 */
	private void handleGotoIntent(Intent mIntent) {
		String goto_what = null;
		// The incoming intent is reused with all its extras and only its target class changes.
		// Matching ignores case, and an absent, empty or unknown value starts nothing.
		if (mIntent.hasExtra("intent_goto")) {
			goto_what = mIntent.getStringExtra("intent_goto");
			Logger.debug("HMActivity", "check go to:" + goto_what);
		}
		if (!TextUtils.isEmpty(goto_what)) {
			if (goto_what.equalsIgnoreCase("Boost")) {
				mIntent.setClass(this, DBActivity.class);
			} else if (goto_what.equalsIgnoreCase("Clean")) {
				mIntent.setClass(this, CJActivity.class);
			} else if (goto_what.equalsIgnoreCase("Cooler")) {
				mIntent.setClass(this, CActivity.class);
			} else if (goto_what.equalsIgnoreCase("BatterySaver")) {
				mIntent.setClass(this, BMActivity.class);
			} else if (goto_what.equalsIgnoreCase("NotificationCleaner")) {
				AppSettings appSettings = new AppSettings(this);
				if (appSettings.isNotificationClean()) {
					mIntent.setClass(this, NCActivity.class);
				} else {
					mIntent.setClass(this, NCEActivity.class);
				}
			} else if (goto_what.equalsIgnoreCase("Setting")) {
				mIntent.setClass(this, SActivity.class);
			} else {
				return;
			}
			startActivity(mIntent);
		}

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The selected bar index is stored under the key that onCreate reads back, and it is
		// written before super saves the rest of the state.
		outState.putInt("selected_fragment_item", bottomNavigation.getSelectedItemIndex());
		super.onSaveInstanceState(outState);
	}
}
