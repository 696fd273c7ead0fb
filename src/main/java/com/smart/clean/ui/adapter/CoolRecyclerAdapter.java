/*
 * Builds the card list for the cooler-result screen as a RecyclerView adapter driven by
 * `itemTypes`, one view-type code per position, which every count, type and bind call reads. The
 * constructor adds the header, tip cards that depend on settings, the first ad near slot 1, the
 * app-lock card, the RAM, storage and network cards, the second ad near slot 5, and the games
 * card. If the first ad comes back from `getNative` at once with type "fb", the list is cut to the
 * header plus one full-height ad row (15) and construction stops early. That row is sized from the
 * measured heights of the RecyclerView and the header, which is why the RecyclerView is kept.
 * EventBus handlers refresh the network and temperature rows and append the games card;
 * `destroy()` undoes registration, the monitor and both ads.
 */
package com.smart.clean.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bubble.shooter.casual.game.booster.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.smart.clean.event.CpuTemperatureEvent;
import com.smart.clean.event.NetworkSpeedEvent;
import com.smart.clean.mod.BatteryMonitor;
import com.smart.clean.mod.CpuTemperatureMonitor;
import com.smart.clean.mod.GameGuideManager;
import com.smart.clean.mod.GameGuideManager.GamesLoadedEvent;
import com.smart.clean.mod.NetworkSpeedMonitor;
import com.smart.clean.ui.act.CActivity;
import com.smart.clean.ui.adp.holder.HeaderViewHolder;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.ChargeStateUtils;
import com.smart.clean.ui.util.TemperatureUtils;
import com.smart.clean.ui.view.adapter.CardViewHolderFactory;
import com.smart.clean.ui.view.adapter.CardHolderBindHelper;
import com.smart.clean.ui.view.adapter.CardHolderBindHelper.ClickCallback;
import com.smart.clean.ui.view.card.ActionCardHolder;
import com.smart.clean.ui.view.card.AppLockCardHolder;
import com.smart.clean.ui.view.card.BannerHolder;
import com.smart.clean.ui.view.card.ContainerHolder;
import com.smart.clean.ui.view.card.NetworkCardHolder;
import com.smart.clean.ui.view.card.ProgressCardHolder;
import com.smart.clean.ui.view.card.ShimmerAdHolder;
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

public class CoolRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /* Located at (1, Max) */
    private int firstAdPosition = 1;

    /**
     * Preferred index for the second ad; a shorter list clamps it to its size.
     */
    private int secondAdPosition = 5;

    /* view types of the shown cards, in display order */
    private List<Integer> itemTypes;
    /**
     * Single header view placed into the type -1 container row, and measured again when the type
     * 15 row is sized.
     */
    private View headerView;
    /**
     * Holder for the first ad; bound for types 15, 4, 8, 16 and 18, and released in `destroy()`.
     */
    private NativeHolder primaryAd;
    /**
     * Holder for the second ad; bound for types 1004, 1008, 17 and 19.
     */
    private NativeHolder secondaryAd;
    /**
     * Read only for its measured height when the type 15 row is stretched.
     */
    private RecyclerView recyclerView;

    /**
     * Adds are made in display order. Each ad insert position is computed from the list size at
     * that moment, so the cards present when an ad arrives decide where it lands.
     */
    public CoolRecyclerAdapter(final Context context, View headerView, RecyclerView recyclerView) {

        this.headerView = headerView;
        this.recyclerView = recyclerView;

        itemTypes = new ArrayList<>();
        itemTypes.add(-1); /* header, always at top */

        /* business cards(exclude the 2 ads) */
        AppSettings settings = new AppSettings(context);
        // Add 101 when the charging lock screen is offered and off, or when charge monitoring is
        // enabled remotely but switched off in settings.
        if ((ChargeStateUtils.isChargeLockSupported(context) && !settings.isScreenLockEnabled())
                || (ConfContainerHolderSingleton.isChargeMonitorFunctionEnable() && !settings.isChargeMonitorEnabled())) {
            itemTypes.add(101);
        }
        // Type 103 is bound through `bindActionCard` as the auto-boost card.
        if (!settings.isAutoBoostEnabled()) {
            itemTypes.add(103);
        }
        // Type 105 is bound through `bindCoolerCard` as the notification-cleaner card.
        if (settings.initNotificationClean() && !settings.isNotificationClean()) {
            itemTypes.add(105);
        }
        // Type 104 is bound through `bindCoolerCardWithAction` as the floating-window card.
        if (FloatingWindowConfigure.enableFloatingWindow() && !settings.isFloatingWindowEnabled()) {
            itemTypes.add(104);
        }

        /* add the 1st ad */
        primaryAd = NativeModel.getInstance(context, NativeModel.coolerResultNative).getNative(new NativeModel.OnAdLoadedListener() {

            // In this callback path an "fb" ad becomes a normal native row (4) and the existing
            // cards stay; only the immediate-return path below switches to the full-height row.
            @Override public void onAdLoaded(final NativeHolder nativeHolder) {
                primaryAd = nativeHolder;
                if (primaryAd != null) {
                    // Example: [-1, 101, 103] has size 3 > 1, so the ad goes to index 1; with only
                    // [-1], the size 1 gives the same slot.
                    int positionToInsert = itemTypes.size() > firstAdPosition ? firstAdPosition : itemTypes.size();
                    if (primaryAd.type.equals("fb")) {
                        itemTypes.add(positionToInsert, 4);
                    } else if (primaryAd.type.equals("admob")) {
                        itemTypes.add(positionToInsert, 8);
                    } else if (primaryAd.type.equals("adx")) {
                        itemTypes.add(positionToInsert, 8);
                    } else if (primaryAd.type.equals("admob_banner")) {
                        itemTypes.add(positionToInsert, 8);
                    } else if (primaryAd.type.equals("appnext")) {
                        itemTypes.add(positionToInsert, 16);
                    } else if (primaryAd.type.equals("wemob")) {
                        itemTypes.add(positionToInsert, 18);
                    } else {
                        // For an unknown network type nothing is inserted and no notify is sent.
                        return;
                    }
                    // Notifying the single index shifts the later rows without rebinding them all.
                    notifyItemInserted(positionToInsert);
                }
            }
        });

        if (primaryAd != null) {
            // No notify is needed here because the constructor has not returned, so no
            // RecyclerView has read the list yet.
            int positionToInsert = itemTypes.size() > firstAdPosition ? firstAdPosition : itemTypes.size();
            if (primaryAd.type.equals("fb")) {
                /* a loaded facebook ad replaces all cards below the header */
                itemTypes.clear();
                itemTypes.add(-1);
                itemTypes.add(15);
                // The early return skips the later `register` call, so registration happens here
                // instead. The handlers still run: no type-2 or type-9 row exists for them, and a
                // `GamesLoadedEvent` would append 106 after the ad.
                EventBus.getDefault().register(this);
                // This return also skips the app-lock card, the fixed cards, the second ad
                // request, `NetworkSpeedMonitor.start()` and the games check, so `secondaryAd`
                // stays null.
                return;
            } else if (primaryAd.type.equals("admob")) {
                itemTypes.add(positionToInsert, 8);
            } else if (primaryAd.type.equals("adx")) {
                itemTypes.add(positionToInsert, 8);
            } else if (primaryAd.type.equals("admob_banner")) {
                itemTypes.add(positionToInsert, 8);
            } else if (primaryAd.type.equals("appnext")) {
                itemTypes.add(positionToInsert, 16);
            } else if (primaryAd.type.equals("wemob")) {
                itemTypes.add(positionToInsert, 18);
            }
        }

        /* AppLockCardHolder */
        if (!PreferenceHelper.getInstance().isAppLockOn()) {
            // The card needs app lock off and at least 4 stored records; otherwise `loadRecords()`
            // is started, and this adapter never adds 102 later.
            if(LockRecordStore.getInstance(context).getRecords().size() >= 4) {
                itemTypes.add(102);
            } else {
                LockRecordStore.getInstance(context).loadRecords();
            }
        }

        /* more business cards */
        itemTypes.add(11);
        // Type 11 is bound as the RAM card and 12 as the storage card, both tagged "cooler
        // result".
        itemTypes.add(12);
        // This delivers network-speed, CPU-temperature and games-loaded events to the `onEvent`
        // methods; `destroy()` unregisters.
        EventBus.getDefault().register(this);
        // Type 2 is the network card that `NetworkSpeedEvent` refreshes.
        itemTypes.add(2);

        /* add the 2nd ad */
        secondaryAd = NativeModel.getInstance(context, NativeModel.resultNative2).getNative(new NativeModel.OnAdLoadedListener() {

            @Override public void onAdLoaded(final NativeHolder nativeHolder) {
                secondaryAd = nativeHolder;
                if (secondaryAd != null) {
                    // Example: [-1, 8, 101, 103, 11, 12, 2] has size 7 > 5, so the ad lands at
                    // index 5 just before 12; with [-1, 11, 12, 2] the size 4 is used and the ad
                    // is appended.
                    int positionToInsert = itemTypes.size() > secondAdPosition ? secondAdPosition : itemTypes.size();

                    // Distinct codes (1004/1008/17/19) let the bind step pick `secondaryAd` rather
                    // than `primaryAd`.
                    if (secondaryAd.type.equals("fb")) {
                        itemTypes.add(positionToInsert, 1004);
                    } else if (secondaryAd.type.equals("admob")) {
                        itemTypes.add(positionToInsert, 1008);
                    } else if (secondaryAd.type.equals("adx")) {
                        itemTypes.add(positionToInsert, 1008);
                    } else if (secondaryAd.type.equals("admob_banner")) {
                        itemTypes.add(positionToInsert, 1008);
                    } else if (secondaryAd.type.equals("appnext")) {
                        itemTypes.add(positionToInsert, 17);
                    } else if (secondaryAd.type.equals("wemob")) {
                        itemTypes.add(positionToInsert, 19);
                    } else {
                        // Unknown type: the list and the positions are left unchanged.
                        return;
                    }

                    notifyItemInserted(positionToInsert);
                }
            }
        });

        if (secondaryAd != null) {
            // Same mapping as the listener above, without a notify, since the adapter is not
            // attached yet.
            int positionToInsert = itemTypes.size() > secondAdPosition ? secondAdPosition : itemTypes.size();

            if (secondaryAd.type.equals("fb")) {
                itemTypes.add(positionToInsert, 1004);
            } else if (secondaryAd.type.equals("admob")) {
                itemTypes.add(positionToInsert, 1008);
            } else if (secondaryAd.type.equals("adx")) {
                itemTypes.add(positionToInsert, 1008);
            } else if (secondaryAd.type.equals("admob_banner")) {
                itemTypes.add(positionToInsert, 1008);
            } else if (secondaryAd.type.equals("appnext")) {
                itemTypes.add(positionToInsert, 17);
            } else if (secondaryAd.type.equals("wemob")) {
                itemTypes.add(positionToInsert, 19);
            }
        }

        // Paired with `stop()` in `destroy()`; it is reached only when the full-height ad path did
        // not return early.
        NetworkSpeedMonitor.getInstance().start();

        // The games card is appended now if games are loaded; otherwise `loadGames` runs, and the
        // `GamesLoadedEvent` handler appends it.
        if (GameGuideManager.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        } else {
            GameGuideManager.getInstance().loadGames(context);
        }
    }

    /**
     * The method to bind temperature card
     */
    private void bindTemperatureCard(RecyclerView.ViewHolder holder) {
        // Binds rows of type 9, which the `CpuTemperatureEvent` handler refreshes.
        ProgressCardHolder cardHolder = (ProgressCardHolder) holder;
        Context context = holder.itemView.getContext();
        // A click starts `CActivity` with entry_point "Result Card". The current screen is
        // finished only when the view's context is an `Activity` instance, since a wrapped context
        // cannot be finished.
        cardHolder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, CActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        // Integer division truncates: a reading of 356 sets progress 35.
        cardHolder.progressBar.setProgress(BatteryMonitor.getInstance().getTemperature() / 10);
        cardHolder.title.setText(context.getResources().getString(R.string.card_title_temperature));
        // The state text comes from `CpuTemperatureMonitor`, while the progress bar above uses
        // `BatteryMonitor`, so the two can show different readings.
        cardHolder.cardState.setText(TemperatureUtils.formatTemperature(context, CpuTemperatureMonitor.getInstance().getCpuTemperature(), false));
        cardHolder.cardIcon.setImageResource(R.mipmap.ic_card_temperature);
        cardHolder.cardAction.setText(R.string.card_action_temp);
        cardHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.temperature_custom_progressbar));
    }

    /**
     * Binds the floating-window card tagged "Cooler"; the callback lets a click remove row 104.
     */
    private void bindCoolerCardWithAction(RecyclerView.ViewHolder holder, final ClickCallback clickCallback) {
        ActionCardHolder cardHolder = (ActionCardHolder) holder;
        CardHolderBindHelper.bindFloatingCard(cardHolder, "Cooler", clickCallback);
    }

    /**
     * Binds the RAM card with the given title.
     */
    private void bindTitledCard(RecyclerView.ViewHolder holder, String title) {
        CardHolderBindHelper.bindRamCard((ProgressCardHolder) holder, title);
    }

    /**
     * Binds the charge-master card (101); the callback removes it from the list on click.
     */
    private void bindTitledCardWithAction(RecyclerView.ViewHolder holder,
                                          String title, ClickCallback clickCallback) {
        CardHolderBindHelper.bindChargeMasterCard((ActionCardHolder) holder, title, clickCallback);
    }

    private void bindNativeAd(ShimmerAdHolder holder, NativeHolder nativeHolder) {
        // Binding only proceeds when the holder's `ad` is a `NativeAd`; any other object leaves
        // the row untouched.
        NativeAd nativeAd = nativeHolder.ad instanceof NativeAd ? (NativeAd) nativeHolder.ad : null;

        if (null == nativeAd || !nativeAd.isAdLoaded()) {
            return;
        }

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.icon);
        holder.mediaCover.setNativeAd(nativeAd);
        AdChoicesView adChoicesView = new AdChoicesView(holder.itemView.getContext(), nativeAd, true);
        // Clearing first keeps a single AdChoices view when a recycled holder is bound again.
        holder.adChoicesContainer.removeAllViews();
        holder.adChoicesContainer.addView(adChoicesView, 0);
        holder.title.setText(nativeAd.getAdTitle());
        holder.subTitle.setText(nativeAd.getAdSubtitle());
        holder.detail.setText(nativeAd.getAdSocialContext());
        holder.actionButton.setText(nativeAd.getAdCallToAction());

        Logger.debug("CoolRAdapter", "nativeHolder.ctr :" + nativeHolder.priority );
        // The holder's priority decides whether the ad registers as clickable; the same flag is
        // logged and passed to `registerClickables`.
        boolean isCTR = AdUtils.isCtrEnabled(nativeHolder.priority);
        Analytics.logNativeAdCtr(isCTR);
        holder.registerClickables(nativeAd, isCTR);
    }

    private void bindDismissibleCard(RecyclerView.ViewHolder holder, String title) {
        // Binds the storage card, despite the method name.
        CardHolderBindHelper.bindStorageCard((ProgressCardHolder) holder, title);
    }

    private void bindActionCard(RecyclerView.ViewHolder holder, ClickCallback clickCallback) {
        // Binds the auto-boost card (103); the callback logs the click and removes the row.
        CardHolderBindHelper.bindAutoBoostCard((ActionCardHolder) holder, clickCallback);
    }

    private void bindCoolerCard(RecyclerView.ViewHolder holder) {
        // Binds the notification-cleaner card tagged "Cooler", despite the method name.
        CardHolderBindHelper.bindNotificationCleanerCard((ActionCardHolder) holder, "Cooler");
    }

    private void bindSpeedCard(RecyclerView.ViewHolder holder) {
        // Binds the network card that `NetworkSpeedEvent` refreshes.
        CardHolderBindHelper.bindNetworkCard((NetworkCardHolder) holder);
    }

    /**
     * Undoes the constructor's EventBus registration and monitor start, and releases both ad
     * holders.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);

        NetworkSpeedMonitor.getInstance().stop();
        headerView = null;

        if (primaryAd != null) {
            primaryAd.destroy();
        }
        if (secondaryAd != null) {
            secondaryAd.destroy();
        }
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the stored code itself, so `onCreateViewHolder` receives the same
        // numbers used in this list.
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only the two-argument bind is overridden. RecyclerView's default payload variant calls
        // it, so payload refreshes rebind the full row. Each branch casts the holder to the class
        // the factory builds for that code.
        int viewType = itemTypes.get(position);
        final Context context = holder.itemView.getContext();

        // Type 15 exists only after the constructor's early "fb" path.
        if(viewType == 15){

            if(primaryAd != null) {
                /* stretch the ad card over the space left below the header */
                holder.itemView.measure(0, 0);
                int margin = context.getResources().getDimensionPixelSize(R.dimen.card_space);
                Logger.debug("CoolRAdapter", "headerView = " + headerView.getMeasuredHeight());
                Logger.debug("CoolRAdapter", "recyclerView = " + recyclerView.getMeasuredHeight());
                Logger.debug("CoolRAdapter", "recyclerView cardSpace = " + margin);
                // Example: a 1920 px list, a 720 px header and a 24 px card space give 1920 − 720
                // − 4·24 = 1104 px for the ad row.
                int height = recyclerView.getMeasuredHeight() - headerView.getMeasuredHeight() - margin*4;

                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                // Only the height is changed; the other layout parameters the row already has are
                // kept.
                params.height = height;
                holder.itemView.setLayoutParams(params);
                bindNativeAd((ShimmerAdHolder) holder, primaryAd);
            }

        } else if (viewType == 4) {
            if (primaryAd != null) {
                bindNativeAd((ShimmerAdHolder) holder, primaryAd);
            }
        } else if(viewType == 1004){
            if (secondaryAd != null) {
                bindNativeAd((ShimmerAdHolder) holder, secondaryAd);
            }
        } else if (viewType == 101) {
            bindTitledCardWithAction(holder, "cooler result", new ClickCallback() {

                @Override
                public void onCardClick(View v) {

                    // The index is found at click time, because ad inserts or other dismissals may
                    // have moved the card; -1 means it is already gone, so nothing is removed.
                    int removeIndex = itemTypes.indexOf(101);

                    if (removeIndex != -1) {
                        itemTypes.remove(removeIndex);
                        notifyItemRemoved(removeIndex);
                    }
                }
            });
        } else if (viewType == 103) {
            bindActionCard(holder, new ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    // The click is logged before the card is removed.
                    Analytics.logActionCardClick(v.getContext(), "cooler result");
                    int removeIndex = itemTypes.indexOf(103);

                    if (removeIndex != -1) {
                        itemTypes.remove(removeIndex);
                        notifyItemRemoved(removeIndex);
                    }
                }
            });
        } else if (viewType == 105) {
            bindCoolerCard(holder);
        } else if (viewType == 104) {
            bindCoolerCardWithAction(holder, new ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    int removeIndex = itemTypes.indexOf(104);

                    if (removeIndex != -1) {
                        itemTypes.remove(removeIndex);
                        notifyItemRemoved(removeIndex);
                    }
                }
            });
        } else if (viewType == 8) {

            BannerHolder bannerHolder = (BannerHolder) holder;
            // Banner-type ads supply their own ViewGroup as `ad`. It is detached from any earlier
            // container because a view may have only one parent; otherwise `addView` throws
            // `IllegalStateException`.
            if (primaryAd != null && primaryAd.ad instanceof ViewGroup) {
                ViewGroup adView = (ViewGroup) primaryAd.ad;
                if (adView != null && adView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeView(adView);
                    }
                }
                // Clearing the container drops a banner left in a recycled holder.
                bannerHolder.bannerContainer.removeAllViews();
                bannerHolder.bannerContainer.addView(adView);
            }

        } else if (viewType == 1008) {

            BannerHolder bannerHolder = (BannerHolder) holder;
            if (secondaryAd != null && secondaryAd.ad instanceof ViewGroup) {
                ViewGroup adView = (ViewGroup) secondaryAd.ad;
                if (adView != null && adView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeView(adView);
                    }
                }
                bannerHolder.bannerContainer.removeAllViews();
                bannerHolder.bannerContainer.addView(adView);
            }

        }else if (viewType == 9) {
            // Rebinding re-reads both monitors, which is how the temperature event's refresh shows
            // new values.
            bindTemperatureCard(holder);
        } else if (viewType == 11) {
            bindTitledCard(holder, "cooler result");
        } else if (viewType == 12) {
            bindDismissibleCard(holder, "cooler result");
        } else if (viewType == 2) {
            bindSpeedCard(holder);
        } else if (viewType == 102) {
            CardHolderBindHelper.bindAppLockCard((AppLockCardHolder) holder);
        } else if (viewType == 106) {
            CardHolderBindHelper.bindGameCard((HeaderViewHolder) holder, "cooler");
        } else if (viewType == 16) {
            Logger.debug("CoolRAdapter", "onBindViewHolder()... TYPE_APPNEXT_NATIVE_AD_MEDIUM");
            // The holder is handed over as is, with no null check here.
            CardHolderBindHelper.bindAppnextNativeCard(primaryAd, holder);
        } else if (viewType == 17) {
            Logger.debug("CoolRAdapter", "onBindViewHolder()... TYPE_APPNEXT_NATIVE_AD_MEDIUM_2");
            CardHolderBindHelper.bindAppnextNativeCard(secondaryAd, holder);
        } else if (viewType == 18) {
           CardHolderBindHelper.bindWemobNativeCard(primaryAd, holder);
        } else if (viewType == 19) {
            CardHolderBindHelper.bindWemobNativeCard(secondaryAd, holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Every holder comes from `CardViewHolderFactory`; only the header type also receives
        // `headerView`.
        if (viewType == -1) {
            ContainerHolder headerHolder = (ContainerHolder) CardViewHolderFactory.createViewHolder(parent, viewType);
            viewHolder = headerHolder;
            // The one header instance is moved out of an earlier container first, since a view
            // with a parent cannot be added again.
            if (headerView != null && headerView.getParent() != null) {
                ViewGroup parentV = (ViewGroup) headerView.getParent();
                if (parentV != null) {
                    parentV.removeView(headerView);
                }
            }
            headerHolder.container.addView(headerView);
        } else {
            viewHolder = CardViewHolderFactory.createViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkSpeedEvent event) {
        Logger.debug("CoolRAdapter", "NetworkSpeed :" + event.speed);
        // Only the first type-2 row is refreshed, with the event as payload.
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 2) {
                notifyItemChanged(i, event);//update  speed
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent event) {
        Logger.debug("CoolRAdapter", "OnGetCpuTemperature :" + event.temperature);
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 9) {
                notifyItemChanged(i, new Object());//update  temperature
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GamesLoadedEvent event) {
        Logger.debug("CoolRAdapter", "onEvent gameLoaded");

        // This guard prevents a second games card when the constructor already added one or the
        // event repeats.
        if (itemTypes.contains(106)) {
            return;
        }
        itemTypes.add(106);
        // A full refresh is sent even though a single row was appended at the end.
        notifyDataSetChanged();
    }

}
