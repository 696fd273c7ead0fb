/*
 * Lists the notifications held by NotificationModel, lets the user swipe entries away or clear
 * them all, and shows one native ad in a banner container. On creation it checks whether this
 * package is an enabled notification listener. If it is not, it opens the system access settings
 * and schedules a delayed handler message. The model's refresh, change and remove listeners keep
 * the adapter and the clear-all button in step; they are added in onCreate and removed in
 * onDestroy together with the ad slot. The clear-all button is visible only while the model's list
 * is non-empty, and that is rechecked after each kind of change.
 */
package com.smart.clean.ui.act;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bubble.shooter.casual.game.booster.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.smart.clean.mod.notification.NotificationEntry;
import com.smart.clean.mod.notification.NotificationModel;
import com.smart.clean.ui.adapter.NotificationAdapter;
import com.smart.clean.ui.util.LocalUtil;
import com.smart.clean.ui.view.widgets.AdCardView;
import com.smart.utils.ads.NativeHolder;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import java.util.ArrayList;

public class NCActivity extends BActivity {

	private RelativeLayout nativeAdContainer;
	private RecyclerView recyclerView;
	private Button cleanAllButton;

	private NotificationAdapter adapter;

	/**
	 * Holds the ad currently on screen. It is set either by the value getNative returns or later
	 * by the load callback.
	 */
	private NativeHolder nativeHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		long startTime = System.currentTimeMillis();

		setContentView(R.layout.a_noti_clean);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		boolean isFromJunkScanResult = false;

		final Intent intent = getIntent();
		if (intent != null && intent.hasExtra("entry_point")) {
			String entryPoint = intent.getStringExtra("entry_point");
			Analytics.logNotificationCleanerEntry(this, entryPoint);
			// An entry point of "junk_notification_cleaner", in any letter case, marks arrival
			// from the junk scan result, and it feeds the ad load flag below.
			isFromJunkScanResult = entryPoint.equalsIgnoreCase("junk_notification_cleaner");
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.title_activity_notification_clean);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// When access is missing, any pending message with code 3 is removed first, so at most one
		// is queued, and it is then re-sent after 500 ms.
		if (isNotificationAccessGranted()) {
			Logger.info("NCActivity", "get the permission.......");
		} else {
			Logger.info("NCActivity", "no permission.......");
			openNotificationAccessSettings();

			if (handler != null) {
				if (handler.hasMessages(3)) {
					handler.removeMessages(3);
				}

				handler.sendEmptyMessageDelayed(
						3,
						500L);
			}
		}

		cleanAllButton = (Button) findViewById(R.id.clean_all_btn);
		// Deletes every entry through the model while iterating over a copy taken beforehand, so
		// the deletions never run over the list being looped. The button hides at once instead of
		// waiting for the remove callbacks.
		cleanAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<NotificationEntry> entries = NotificationModel.getInstance(NCActivity.this).getNotifications();
				final ArrayList<NotificationEntry> innerList = new ArrayList<>();
				innerList.addAll(entries);

				for (NotificationEntry notificationEntry : innerList) {
					NotificationModel.getInstance(NCActivity.this).deleteNotification(notificationEntry);
				}

				cleanAllButton.setVisibility(View.GONE);
			}
		});

		nativeAdContainer = (RelativeLayout) findViewById(R.id.native_ad_banner);

		// Requests a 320 by 80 native ad. The last argument is true when the region is allowed or
		// when the screen was opened from the junk scan.
		boolean isAllowedRegion = LocalUtil.isAllowedRegion(NCActivity.this);
		NativeModel.getInstance(this, NativeModel.notificationCleanerNative)
				.loadNative(this, 320, 80, (isAllowedRegion || isFromJunkScanResult));

		Logger.debug("NCActivity", "NCActivity onCreateView -- " +
				"thread current id" + Thread.currentThread().getName() +
				" cost = " + (System.currentTimeMillis() - startTime));

		// getNative may return a ready holder straight away and also takes a listener for a later
		// load. Both paths render through the same type dispatch: "fb" builds a card view, while
		// "admob", "adx" and "admob_banner" ads are views added as they are. Any other type shows
		// nothing.
		nativeHolder = NativeModel
				.getInstance(this, NativeModel.notificationCleanerNative)
				.getNative(new NativeModel.OnAdLoadedListener() {
					@Override
					public void onAdLoaded(NativeHolder holder) {
						nativeHolder = holder;
						if (nativeHolder != null) {
							if (nativeHolder.type.equals("fb")) {
								// The "fb" branch has no finishing check here because
								// showFacebookAd checks isFinishing before attaching its view.
								showFacebookAd((NativeAd) nativeHolder.ad);
							} else if (nativeHolder.type.equals("admob") && !isFinishing()) {
								nativeAdContainer.removeAllViews();
								nativeAdContainer.addView(((View) nativeHolder.ad));
							} else if (nativeHolder.type.equals("adx") && !isFinishing()) {
								nativeAdContainer.removeAllViews();
								nativeAdContainer.addView(((View) nativeHolder.ad));
							} else if (nativeHolder.type.equals("admob_banner") && !isFinishing()) {
								nativeAdContainer.removeAllViews();
								nativeAdContainer.addView(((View) nativeHolder.ad));
							}
						}
					}
				});

		if (nativeHolder != null) {
			if (nativeHolder.type.equals("fb")) {
				showFacebookAd((NativeAd) nativeHolder.ad);
			} else if (nativeHolder.type.equals("admob") && !isFinishing()) {
				nativeAdContainer.removeAllViews();
				nativeAdContainer.addView(((View) nativeHolder.ad));
			} else if (nativeHolder.type.equals("adx") && !isFinishing()) {
				nativeAdContainer.removeAllViews();
				nativeAdContainer.addView(((View) nativeHolder.ad));
			}else if (nativeHolder.type.equals("admob_banner") && !isFinishing()) {
				nativeAdContainer.removeAllViews();
				nativeAdContainer.addView(((View) nativeHolder.ad));
			}
		}

		// These three registrations are paired with the removals in onDestroy, so the model stops
		// calling into this activity once it is destroyed.
		NotificationModel.getInstance(this).addRefreshListener(refreshListener);
		NotificationModel.getInstance(this).addChangeListener(changeListener);
		NotificationModel.getInstance(this).addRemoveListener(removeListener);

		NotificationModel.getInstance(this).loadNotifications();

		// Sets the initial button state from the model's list after loading.
		if (NotificationModel.getInstance(this).getNotifications().isEmpty()) {
			cleanAllButton.setVisibility(View.GONE);
		} else {
			cleanAllButton.setVisibility(View.VISIBLE);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		setupRecycler();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_notification_clean, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ad slot and detaches exactly the three listener instances added in
		// onCreate.
		NativeModel.release(this, NativeModel.notificationCleanerNative);
		NotificationModel.getInstance(this).removeRefreshListener(refreshListener);
		NotificationModel.getInstance(this).removeChangeListener(changeListener);
		NotificationModel.getInstance(this).removeRemoveListener(removeListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		if (id == R.id.action_settings) {
			// The settings item opens NCSActivity, and the event still falls through to super.
			startActivity(new Intent(this, NCSActivity.class));
		}

		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Builds the ad card. The subtitle falls back to the ad body when no subtitle is given. The
	 * AdChoices view is inserted at index 0 and then brought to the front so it draws above the
	 * card's other children. Only the action button is registered for ad interaction. The card is
	 * attached only while the activity is not finishing.
	 */
	private void showFacebookAd(final NativeAd facebookAd) {
		final AdCardView adCardView = new AdCardView(NCActivity.this);
		adCardView.setVisibility(View.VISIBLE);

		adCardView.setAdTitle(facebookAd.getAdTitle());

		if (facebookAd.getAdSubtitle() != null) {
			adCardView.setAdSubTitle(facebookAd.getAdSubtitle());
		} else {
			adCardView.setAdSubTitle(facebookAd.getAdBody());
		}

		NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), adCardView.getAdIconView());
		adCardView.setAdActionText(facebookAd.getAdCallToAction());

		AdChoicesView adChoicesView = new AdChoicesView(NCActivity.this, facebookAd, true);
		adCardView.addView(adChoicesView, 0);
		adCardView.bringChildToFront(adChoicesView);

		facebookAd.registerViewForInteraction(adCardView.getActionButton());

		if (!isFinishing()) {
			nativeAdContainer.removeAllViews();
			nativeAdContainer.addView(adCardView);
		}
	}

	/**
	 * Reloads the whole adapter list and then recomputes the clear-all button from the model.
	 */
	private NotificationModel.OnRefreshListener refreshListener =
			new NotificationModel.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// reload adapter list
					adapter.reload();
					Logger.debug("NCActivity", "RESET-----" + NotificationModel.getInstance(NCActivity.this).getNotifications().size());

					if (NotificationModel.getInstance(NCActivity.this).getNotifications().isEmpty()) {
						cleanAllButton.setVisibility(View.GONE);
					} else {
						cleanAllButton.setVisibility(View.VISIBLE);
					}
				}
			};


	/**
	 * Removes the single reported entry from the adapter, then recomputes the button from the
	 * model's list.
	 */
	private NotificationModel.OnNotificationRemoveListener removeListener =
			new NotificationModel.OnNotificationRemoveListener() {
				@Override
				public void onNotificationRemoved(NotificationEntry event) {
					adapter.removeById(event);
					Logger.debug("NCActivity", "REMOVE-----" + NotificationModel.getInstance(NCActivity.this).getNotifications().size());
					if (NotificationModel.getInstance(NCActivity.this).getNotifications().isEmpty()) {
						cleanAllButton.setVisibility(View.GONE);
					} else {
						cleanAllButton.setVisibility(View.VISIBLE);
					}
				}
			};


	/**
	 * Passes the changed entry to the adapter's addNotification, then recomputes the button.
	 */
	private NotificationModel.OnNotificationChangeListener changeListener =
			new NotificationModel.OnNotificationChangeListener() {
				@Override
				public void onNotificationChanged(NotificationEntry event) {
					adapter.addNotification(event);
					Logger.debug("NCActivity", "ADD-----" + NotificationModel.getInstance(NCActivity.this).getNotifications().size());
					if (NotificationModel.getInstance(NCActivity.this).getNotifications().isEmpty()) {
						cleanAllButton.setVisibility(View.GONE);
					} else {
						cleanAllButton.setVisibility(View.VISIBLE);
					}
				}
			};

	private void setupRecycler() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new NotificationAdapter(this);
		recyclerView.setAdapter(adapter);

		setupSwipeCallback();
	}

	private void setupSwipeCallback() {
		// Drag directions are 0 and onMove returns false, so rows can only be swiped left and
		// never reordered.
		ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

			Drawable background;
			Drawable icon;
			int iconMargin;
			boolean initialized;

			// Drawables are created on the first draw and reused afterwards. The icon is tinted
			// white with SRC_ATOP, which keeps its alpha shape.
			private void initDrawables() {
				background = new ColorDrawable(Color.LTGRAY);
				icon = ContextCompat.getDrawable(NCActivity.this, R.drawable.ad_button_bg);
				icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
				iconMargin = (int) getResources().getDimension(R.dimen.btn_margin);

				initialized = true;
			}

			@Override
			public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				// In select mode, a row already scheduled for removal reports no swipe directions,
				// so it cannot be swiped a second time.
				int position = viewHolder.getAdapterPosition();

				return adapter.isSelectMode() && adapter.isScheduled(position) ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				return false;
			}

			@Override
			public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
				final View itemView = viewHolder.itemView;
				final int itemPos = viewHolder.getAdapterPosition();

				// A holder without an adapter position, such as one being removed, is not painted.
				if (itemPos == RecyclerView.NO_POSITION) {
					return;
				}

				if (!initialized) {
					initDrawables();
				}

				// dX is negative while swiping left, so the gray area runs from the row's shifted
				// right edge to its original right edge. For example, a right edge of 1080 and dX
				// of -200 gives 880 to 1080.
				background.setBounds(itemView.getRight() + ((int) dX),
						itemView.getTop(), itemView.getRight(), itemView.getBottom());
				background.draw(c);

				// The icon is drawn as a square using its intrinsic width for both sides, centered
				// vertically and iconMargin in from the right. For example, a row from 100 to 300
				// with a 48 px icon gives a top of 100 + (200 - 48) / 2 = 176 and a bottom of 224.
				int iconTop = itemView.getTop() + (itemView.getBottom() - itemView.getTop() - icon.getIntrinsicWidth()) / 2;
				int iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
				int iconRight = itemView.getRight() - iconMargin;
				int iconBottom = iconTop + icon.getIntrinsicWidth();
				icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
				icon.draw(c);

				super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
				int position = viewHolder.getAdapterPosition();
				// In select mode a swipe only schedules the row for removal; otherwise the row is
				// removed at once. Either way the button is then recomputed from the model.
				if (adapter.isSelectMode()) {
					adapter.scheduleRemoval(position);
				} else {
					adapter.removeNotification(position);
				}

				if (NotificationModel.getInstance(NCActivity.this).getNotifications().isEmpty()) {
					cleanAllButton.setVisibility(View.GONE);
				} else {
					cleanAllButton.setVisibility(View.VISIBLE);
				}
			}
		};

		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
	}

	private void openNotificationAccessSettings() {
		// Opens the system screen where notification listener access is granted.
		startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
	}

	/**
	 * The secure setting holds colon-separated flattened component names. Access counts as granted
	 * when any entry that parses has this app's package, for example "pkg/.Listener" when the
	 * package is "pkg". A null or empty setting gives false, and entries that do not parse are
	 * skipped.
	 */
	private boolean isNotificationAccessGranted() {
		boolean isEnabled = false;
		String pkgName = getPackageName();
		final String flat = Settings.Secure.getString(getContentResolver(),
				"enabled_notification_listeners");
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName
						.unflattenFromString(names[i]);
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						isEnabled = true;
						break;
					}
				}
			}
		}

		return isEnabled;
	}
}
