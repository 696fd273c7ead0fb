/*
 * Builds and drives the home screen's RecyclerView list, where each row is an int view type stored
 * in itemTypes and each holder comes from CardViewHolderFactory for that int. The constructor
 * assembles the list once from settings, remote config, lock records and game data, puts a native
 * ad row near the top when one is available, registers with EventBus and starts the network speed
 * monitor. Later updates arrive as partial-bind payloads: memory, temperature and color objects
 * refresh only the type-0 dashboard row, network speed events refresh the type-2 row, and some
 * card clicks remove their own type. release() undoes the registration, stops the monitor and
 * stops the ring animation.
 */
package com.smart.clean.ui.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.bubble.shooter.casual.game.booster.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.smart.clean.event.ColorChangeEvent;
import com.smart.clean.event.CpuTemperatureEvent;
import com.smart.clean.event.NetworkSpeedEvent;
import com.smart.clean.mod.CpuTemperatureMonitor;
import com.smart.clean.mod.GameGuideManager;
import com.smart.clean.mod.NetworkSpeedMonitor;
import com.smart.clean.mod.StatusColorManager;
import com.smart.clean.ui.act.AMActivity;
import com.smart.clean.ui.act.BMActivity;
import com.smart.clean.ui.act.CActivity;
import com.smart.clean.ui.act.CJActivity;
import com.smart.clean.ui.act.DBActivity;
import com.smart.clean.ui.adp.holder.HeaderViewHolder;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.ChargeStateUtils;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.clean.ui.util.TemperatureUtils;
import com.smart.clean.ui.view.adapter.CardHolderBindHelper;
import com.smart.clean.ui.view.adapter.CardViewHolderFactory;
import com.smart.clean.ui.view.card.ActionCardHolder;
import com.smart.clean.ui.view.card.AppLockCardHolder;
import com.smart.clean.ui.view.card.MemoryCardHolder;
import com.smart.clean.ui.view.card.NetworkCardHolder;
import com.smart.clean.ui.view.card.ShimmerAdHolder;
import com.smart.clean.ui.view.widgets.ExtendCircle;
import com.smart.lock.app.helper.PreferenceHelper;
import com.smart.lock.data.db.record.LockRecordStore;
import com.smart.utils.AdUtils;
import com.smart.utils.ads.NativeHolder;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;
import com.smart.utils.remoteconf.config.FloatingWindowConfigure;
import com.smart.utils.stats.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be an Activity, because the constructor casts it to read the launching intent;
     * onEvent(CpuTemperatureEvent) also uses it to read AppSettings.
     */
    private Context context;
    /**
     * The launching intent's "entry_point" extra, or null when absent; while it is null or empty,
     * dashboard clicks skip the analytics call.
     */
    private String entryPoint;
    /**
     * Snapshot passed at construction; a full dashboard bind with no payload computes the usage
     * percent from it.
     */
    private ActivityManager.MemoryInfo memoryInfo;
    /**
     * One entry per row in display order; getItemViewType returns the entry as is, so every insert
     * or remove here is paired with a matching notify call.
     */
    private List<Integer> itemTypes;
    /**
     * Fixed height forced onto the dashboard row on every bind.
     */
    private int dashHeight;
    /**
     * Null until an ad is available; type-4 rows bind only while it is non-null.
     */
    private NativeHolder nativeAd;
    /**
     * Last ExtendCircle seen during a dashboard bind, kept so release() can stop its animation.
     */
    private ExtendCircle ringView;

    /**
     * 0 means the alert threshold is not resolved yet; it is resolved lazily on a CPU temperature
     * event.
     */
    private int temperatureAlert = 0;

    /**
     * Set by the first full dashboard bind; temperature events cause no refresh until then.
     */
    private boolean dashReady = false;
    /**
     * Makes the count-up animation run once per adapter; it also gates updateMemoryInfo.
     */
    private boolean animationPlayed = false;
    /**
     * Index for the ad row, so the ad sits right after the dashboard; if the list is too short the
     * ad is appended.
     */
    private int nativeAdPosition = 1;

    /**
     * Rows are appended in a fixed order: 0, the optional cards, 100 and 2, then an ad row goes in
     * at index 1 and 106 goes last. Example: with no optional cards the list is [0, 100, 2]; a
     * "fb" ad makes it [0, 4, 100, 2], and loaded games make it [0, 4, 100, 2, 106].
     */
    public HomeAdapter(Context context, int dashHeight, ActivityManager.MemoryInfo memoryInfo) {
        this.context = context;
        Intent intent = ((Activity) context).getIntent();
        if (intent.hasExtra("entry_point")) {
            entryPoint = intent.getStringExtra("entry_point");
        }
        this.memoryInfo = memoryInfo;
        itemTypes = new ArrayList<>();
        // The main dashboard is always the first item.
        itemTypes.add(0);

        // Settings are read only here, so later changes to them reshape the list only through the
        // removal callbacks or a new adapter.
        AppSettings settings = new AppSettings(context);

        // The charge card (101) shows if the charging lock screen is offered and off, or if remote
        // config enables the charge monitor and the user has not turned it on.
        if ((ChargeStateUtils.isChargeLockSupported(context) && !settings.isScreenLockEnabled())
                || (ConfContainerHolderSingleton.isChargeMonitorFunctionEnable() && !settings.isChargeMonitorEnabled())) {
            itemTypes.add(101);
        }
        // The auto boost card is listed only while auto boost is off.
        if (!settings.isAutoBoostEnabled()) {
            itemTypes.add(103);
        }
        // Both conditions must hold: initNotificationClean() is true and isNotificationClean() is
        // false.
        if (settings.initNotificationClean() && !settings.isNotificationClean()) {
            itemTypes.add(105);
        }
        if (FloatingWindowConfigure.enableFloatingWindow() && !settings.isFloatingWindowEnabled()) {
            itemTypes.add(104);
        }
        // With app lock off, the 102 card needs at least 4 stored lock records; with fewer,
        // loadRecords() is called instead, and nothing in this adapter adds 102 later.
        if (!PreferenceHelper.getInstance().isAppLockOn()) {
            if (LockRecordStore.getInstance(context).getRecords().size() >= 4) {
                itemTypes.add(102);
            } else {
                LockRecordStore.getInstance(context).loadRecords();
            }
        }
        // Always listed, and bound as the CPU cooler card.
        itemTypes.add(100);

        // Paired with EventBus.getDefault().unregister(this) in release().
        EventBus.getDefault().register(this);
        // Always listed; bound as the network card and refreshed on each NetworkSpeedEvent.
        itemTypes.add(2);
        this.dashHeight = dashHeight;

        // The listener handles an ad delivered through onAdLoaded and notifies the insertion,
        // since the adapter may be attached by then; the returned holder is handled by the block
        // after this call.
        nativeAd = NativeModel.getInstance("splash_native").getNative(new NativeModel.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeHolder nativeHolder) {
                nativeAd = nativeHolder;
                if (nativeAd != null) {
                    // Clamps the index so add(index, value) stays in range. Example: with 4 rows
                    // the ad goes in at 1; with 1 row, 1 > 1 is false, so it goes in at 1, the
                    // end.
                    int position = itemTypes.size() > nativeAdPosition ? nativeAdPosition : itemTypes.size();
                    // "fb" maps to type 4 and the other three listed kinds to type 8; any other
                    // kind returns without inserting or notifying.
                    if (nativeAd.type.equals("fb")) {
                        itemTypes.add(position, 4);
                    } else if (nativeAd.type.equals("admob")) {
                        itemTypes.add(position, 8);
                    } else if (nativeAd.type.equals("adx")) {
                        itemTypes.add(position, 8);
                    } else if (nativeAd.type.equals("admob_banner")) {
                        itemTypes.add(position, 8);
                    } else {
                        return;
                    }
                    notifyItemInserted(position);
                }
            }
        });

        // No notify is needed here, because no observer can be registered on the adapter before
        // its constructor returns.
        if (nativeAd != null) {
            int position = itemTypes.size() > nativeAdPosition ? nativeAdPosition : itemTypes.size();
            if (nativeAd.type.equals("fb")) {
                itemTypes.add(position, 4);
            } else if (nativeAd.type.equals("admob")) {
                itemTypes.add(position, 8);
            } else if (nativeAd.type.equals("adx")) {
                itemTypes.add(position, 8);
            } else if (nativeAd.type.equals("admob_banner")) {
                itemTypes.add(position, 8);
            }
        }

        // Paired with stop() in release().
        NetworkSpeedMonitor.getInstance().start();
        // With no games loaded yet, loadGames is called, and the GamesLoadedEvent handler appends
        // 106 later.
        if (GameGuideManager.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        } else {
            GameGuideManager.getInstance().loadGames(context);
        }
    }

    /**
     * Binds nothing unless holder.ad is a Facebook NativeAd and isAdLoaded() returns true. Other ad
     * objects leave the shimmer holder as it is.
     */
    private void bindNativeAd(ShimmerAdHolder nativeHolder, NativeHolder holder) {
        com.facebook.ads.NativeAd ad = null;
        if (holder.ad instanceof com.facebook.ads.NativeAd) {
            ad = (com.facebook.ads.NativeAd) holder.ad;

        }
        if (ad != null && ad.isAdLoaded()) {
            // Icon and cover image.
            com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getAdIcon(), nativeHolder.icon);
            // Only reached for a loaded NativeAd; other ad objects leave the holder as it is.
            nativeHolder.mediaCover.setNativeAd(ad);

            // Add the AdChoices icon
            nativeHolder.adChoicesContainer.removeAllViews();
            // The container is cleared on the line above so a rebound holder does not collect one
            // AdChoices view per bind.
            com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(nativeHolder.itemView.getContext(), ad, true);
            nativeHolder.adChoicesContainer.addView(adChoicesView, 0);

            // Set the Text.
            nativeHolder.title.setText(ad.getAdTitle());
            nativeHolder.subTitle.setText(ad.getAdSubtitle());
            nativeHolder.detail.setText(ad.getAdSocialContext());
            nativeHolder.actionButton.setText(ad.getAdCallToAction());
            Logger.log("HAdapter", "nativeHolder.ctr :" + holder.priority);
            // The same checkRate result goes both to analytics and to registerClickables as its
            // second argument.
            boolean shouldShow = AdUtils.checkRate(holder.priority);
            Analytics.logAdClickMode(shouldShow);
            nativeHolder.registerClickables(ad, shouldShow);
        }
    }

    /**
     * The arguments pick one of three modes: a memoryInfo payload updates the percent and status
     * text, a cpuTem payload shows the temperature, and both null does a full bind with colors and
     * the one-time animation. Click listeners are reset in every mode.
     */
    private void bindMainDash(final MemoryCardHolder holder, final ActivityManager.MemoryInfo memoryInfo, final CpuTemperatureEvent cpuTem) {
        // Resetting the height on every bind keeps the row at dashHeight whatever layout params
        // the holder arrived with.
        final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.height = dashHeight;
        holder.itemView.setLayoutParams(lp);
        Context context = holder.itemView.getContext();
        AppSettings settings = new AppSettings(context);
        // Hide the temperature hint for 30 minutes after the last cooling.
        if (System.currentTimeMillis() - settings.getLastCoolerTime() < 1800000) {
            // This only hides the hint; the temperature branch below is what shows it again.
            holder.homeTemp.setVisibility(View.INVISIBLE);
        }
        if (holder.extendCircle != null) {
            ringView = holder.extendCircle;
        }
        // The memory payload branch leaves colors, animation and dashReady untouched.
        if (memoryInfo != null) {
            int memPercent = MemoryUtils.getMemoryUsagePercent(memoryInfo);
            holder.ramUsageInfo.setText(context.getString(R.string.home_dash_ram_percent_fmt, memPercent));
            // shouldAnimate's result picks both the bad or good text and its icon.
            boolean bad = StatusColorManager.getInstance().shouldAnimate(memPercent);
            holder.deviceStatus.setText(context.getString(bad ? R.string.device_status_bad : R.string.device_status_good));
            holder.deviceStatus.setCompoundDrawablesWithIntrinsicBounds(bad ? R.mipmap.ic_bad : R.mipmap.ic_good, 0, 0, 0);
        } else if (cpuTem != null) {
            Logger.log("HAdapter", "temp:" + CpuTemperatureMonitor.getInstance().getCpuTemperature());
            holder.homeTemp.setVisibility(View.VISIBLE);
            // Shows the monitor's current reading rather than the temperature carried by the
            // event.
            holder.homeTemp.setText(TemperatureUtils.formatTemperature(context, CpuTemperatureMonitor.getInstance().getCpuTemperature(), false));
        } else {
            // Full bind path: it uses the snapshot stored in the field, not a payload.
            int memPercent = MemoryUtils.getMemoryUsagePercent(this.memoryInfo);
            boolean bad = StatusColorManager.getInstance().shouldAnimate(memPercent);
            holder.deviceStatus.setText(context.getString(bad ? R.string.device_status_bad : R.string.device_status_good));
            holder.deviceStatus.setCompoundDrawablesWithIntrinsicBounds(bad ? R.mipmap.ic_bad : R.mipmap.ic_good, 0, 0, 0);
            holder.ramUsageInfo.setText(context.getString(R.string.home_dash_ram_percent_fmt, memPercent));

            int colorStart = StatusColorManager.getInstance().getCurrentStartColor();
            int colorEnd = StatusColorManager.getInstance().getCurrentEndColor();

            holder.dashContainer.setColors(colorStart, colorEnd);
            dashReady = true;
            // Counts ramPercentNum up from 0 to memPercent over 2000 ms; for example, at 63
            // percent the text steps from 0 to 63. Later full binds skip this and set no number.
            if (!animationPlayed) {
                ValueAnimator animator = ValueAnimator.ofInt(0, memPercent);
                animator.setDuration(2000L);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final int value = (Integer) animation.getAnimatedValue();
                        // Values above 100 are not written to the text.
                        if (value <= 100) {
                            holder.ramPercentNum.setText(String.valueOf(value));
                        }
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // deviceStatus is made visible only after the count-up ends, then its
                        // StandUp animation plays while the boost info zooms in and the percent
                        // info zooms out.
                        holder.deviceStatus.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.ZoomIn)
                                .duration(600)
                                .playOn(holder.boostBtnInfo);
                        YoYo.with(Techniques.ZoomOut)
                                .duration(600)
                                .playOn(holder.ramPercentInfo);
                        YoYo.with(Techniques.StandUp)
                                .duration(1000)
                                .playOn(holder.deviceStatus);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
                animationPlayed = true;
                StatusColorManager.getInstance().animateTo(memPercent);
            }
        }

        // Each button logs the entry point when one is known, then opens its screen tagged
        // "HomeEntry"; btn3 to btn5 also set FLAG_ACTIVITY_SINGLE_TOP.
        holder.btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entryPoint)) {
                    Analytics.logEntryPointClick(v.getContext(), entryPoint);
                }
                v.getContext().startActivity(new Intent(v.getContext(), CJActivity.class)
                        .putExtra("entry_point", "HomeEntry"));
            }
        });

        holder.btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entryPoint)) {
                    Analytics.logEntryPointClick(v.getContext(), entryPoint);
                }
                v.getContext().startActivity(new Intent(v.getContext(), DBActivity.class)
                        .putExtra("entry_point", "HomeEntry"));
            }
        });

        holder.btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entryPoint)) {
                    Analytics.logEntryPointClick(v.getContext(), entryPoint);
                }
                v.getContext().startActivity(new Intent(v.getContext(), CActivity.class)
                        .putExtra("entry_point", "HomeEntry")
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        });

        holder.btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entryPoint)) {
                    Analytics.logEntryPointClick(v.getContext(), entryPoint);
                }
                v.getContext().startActivity(new Intent(v.getContext(), BMActivity.class)
                        .putExtra("entry_point", "HomeEntry")
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        });

        holder.btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entryPoint)) {
                    Analytics.logEntryPointClick(v.getContext(), entryPoint);
                }
                v.getContext().startActivity(new Intent(v.getContext(), AMActivity.class)
                        .putExtra("entry_point", "HomeEntry")
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        });

        // Opens the same activity as btn2, but tagged "NewBigDash" so the entry differs.
        holder.dashContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entryPoint)) {
                    Analytics.logEntryPointClick(v.getContext(), entryPoint);
                }
                v.getContext().startActivity(new Intent(v.getContext(), DBActivity.class)
                        .putExtra("entry_point", "NewBigDash"));
            }
        });
    }

    /**
     * Only recolors the container; the color payload path returns before bindMainDash, so text and
     * listeners stay as they are.
     */
    private void updateMainDashColor(MemoryCardHolder holder, ColorChangeEvent event) {
        Logger.log("HAdapter", "updateMainDashColor ..." + event.startColor);
        holder.dashContainer.setColors(event.startColor, event.endColor);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * No refresh happens until the first full dashboard bind has played the animation; after that
     * the info goes as a payload to position 0, where the dashboard is first listed.
     */
    public void updateMemoryInfo(ActivityManager.MemoryInfo memoryInfo) {
        if (animationPlayed) {
            notifyItemChanged(0, memoryInfo);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one; the lookup runs on a later pass of that Looper and refreshes only the first type-0
     * row.
     */
    public void onColorChange(final ColorChangeEvent event) {
        Logger.log("HAdapter", "onChangeColor" + event.startColor);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < itemTypes.size(); i++) {
                    if (itemTypes.get(i) == 0) {
                        notifyItemChanged(i, event);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Must be called when the adapter is discarded, otherwise EventBus keeps a reference to it and
     * the speed monitor keeps running.
     */
    public void release() {
        Logger.log("HAdapter", "onDestroy");
        EventBus.getDefault().unregister(this);
        NetworkSpeedMonitor.getInstance().stop();
        if (ringView != null) {
            ringView.stopAnimation();
            ringView = null;
        }
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        int viewType = itemTypes.get(i);
        if (viewType == 0) {
            Logger.log("HAdapter", " bindMainDashViewHolder 2");
            bindMainDash((MemoryCardHolder) holder, null, null);
        }
    }

    /**
     * Payloads are checked only for type 0, and only the first one; an unrecognized payload falls
     * through to a full dashboard bind. Every other type rebinds fully whatever the payload.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i, List<Object> payloads) {
        int viewType = itemTypes.get(i);
        if (viewType == 0) {
            ActivityManager.MemoryInfo memoryInfo = null;
            CpuTemperatureEvent cpuTem = null;
            if (null != payloads && payloads.size() > 0) {
                if (payloads.get(0) instanceof ActivityManager.MemoryInfo) {
                    Logger.log("HAdapter", "bind meminfo");
                    memoryInfo = (ActivityManager.MemoryInfo) payloads.get(0);
                } else if (payloads.get(0) instanceof CpuTemperatureEvent) {
                    Logger.log("HAdapter", "bind temp");
                    cpuTem = (CpuTemperatureEvent) payloads.get(0);
                } else if (payloads.get(0) instanceof ColorChangeEvent) {
                    Logger.log("HAdapter", "bind color change");
                    updateMainDashColor((MemoryCardHolder) holder, (ColorChangeEvent) payloads.get(0));
                    // Returning here keeps a color event from running the full dashboard bind.
                    return;
                }
            }
            bindMainDash((MemoryCardHolder) holder, memoryInfo, cpuTem);
        } else if (viewType == 100) {
            CardHolderBindHelper.bindCpuCoolerCard((ActionCardHolder) holder, "Home Card");
        } else if (viewType == 101) {
            // Removal looks the card up by type, because rows may have shifted since binding; the
            // -1 check makes a repeated click a no-op.
            CardHolderBindHelper.bindChargeMasterCard((ActionCardHolder) holder, "Home Card", new CardHolderBindHelper.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    int index = itemTypes.indexOf(101);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (viewType == 102) {
            CardHolderBindHelper.bindAppLockCard((AppLockCardHolder) holder);
        } else if (viewType == 103) {
            CardHolderBindHelper.bindAutoBoostCard((ActionCardHolder) holder, new CardHolderBindHelper.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    Analytics.logAutoBoostCardClick(v.getContext(), "Home Card");
                    int index = itemTypes.indexOf(103);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (viewType == 105) {
            CardHolderBindHelper.bindNotificationCleanerCard((ActionCardHolder) holder, "Home Card");
        } else if (viewType == 104) {
            CardHolderBindHelper.bindFloatingCard((ActionCardHolder) holder, "Home Card", new CardHolderBindHelper.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    int index = itemTypes.indexOf(104);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (viewType == 2) {
            CardHolderBindHelper.bindNetworkCard((NetworkCardHolder) holder);
        } else if (viewType == 4) {
            // Type-4 rows bind only while an ad holder exists.
            if (nativeAd != null) {
                bindNativeAd((ShimmerAdHolder) holder, nativeAd);
            }
        } else if (viewType == 106) {
            CardHolderBindHelper.bindGameCard((HeaderViewHolder) holder, "Home Card");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return CardViewHolderFactory.createViewHolder(viewGroup, i);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkSpeedEvent event) {
        // Runs on the main thread, as notify calls require; it refreshes the first type-2 row, and
        // does nothing if there is none.
        int index = -1;
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 2) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            notifyItemChanged(index, event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent event) {
        // The threshold lookup is retried on each event while it is 0, and a missing container or
        // a value of 0 falls back to 50. Example: with a configured 60, only readings above 60
        // trigger a refresh.
        Logger.log("HAdapter", "OnGetCpuTemperature : " + event.temperature);
        // Alert threshold from the remote config, 50 if not set.
        if (temperatureAlert == 0) {
            com.google.android.gms.tagmanager.ContainerHolder tagContainerHolder = ConfContainerHolderSingleton.getContainerHolder();
            com.google.android.gms.tagmanager.Container container = null;
            if (tagContainerHolder != null) {
                container = tagContainerHolder.getContainer();
            }
            if (container != null) {
                temperatureAlert = (int) container.getLong("cpu_cooler_condition");
            }
        }
        if (temperatureAlert == 0) {
            temperatureAlert = 50;
        }
        Logger.log("HAdapter", "temperatureAlert : " + temperatureAlert);
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 0) {
                AppSettings settings = new AppSettings(context);
                // All three must hold: the last cooling is over 1800000 ms ago, the reading is
                // above the threshold, and a full dashboard bind has happened.
                if ((System.currentTimeMillis() - settings.getLastCoolerTime() > 1800000) && event.temperature > temperatureAlert && dashReady) {
                    notifyItemChanged(i, event);
                }
                // Only the first dashboard row is considered, whether or not it was refreshed.
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameGuideManager.GamesLoadedEvent event) {
        Logger.log("HAdapter", "onEvent gameLoaded");
        if (itemTypes.contains(106)) {
            return;
        }
        itemTypes.add(106);
        notifyDataSetChanged();
    }
}
