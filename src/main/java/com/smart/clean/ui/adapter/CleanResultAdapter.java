/*
 * Builds the scrolling list of cards on the clean-result screen as a RecyclerView adapter whose
 * row model is `itemTypes`, one integer view type per position. `getItemCount`, `getItemViewType`
 * and `onBindViewHolder` all read this same list. The constructor fills it in display order: the
 * header, tip cards that depend on settings, the first ad near slot 1, the app-lock card, the
 * fixed cards, the second ad near slot 5, then the games card. An ad is spliced in either from the
 * holder `getNative` returns or later from its load listener. EventBus events refresh the network
 * row and append the games card. `destroy()` must be called to unregister, stop the speed monitor
 * and release both ads.
 */
package com.smart.clean.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.smart.clean.event.NetworkSpeedEvent;
import com.smart.clean.mod.GameGuideManager;
import com.smart.clean.mod.NetworkSpeedMonitor;
import com.smart.clean.ui.adp.holder.HeaderViewHolder;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.ChargeStateUtils;
import com.smart.clean.ui.view.adapter.CardHolderBindHelper;
import com.smart.clean.ui.view.adapter.CardViewHolderFactory;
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
import com.smart.utils.remoteconf.config.FloatingWindowConfigure;
import com.smart.utils.stats.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index in this list equals adapter position, so every insert or remove here must be followed
     * by the notify call for that same index, or RecyclerView's view of the rows goes out of step.
     */
    private List<Integer> itemTypes;
    /**
     * Holder for the first ad request, replaced when its listener fires; bind reads it for types
     * 4, 8, 16 and 18, and `destroy()` releases it.
     */
    private NativeHolder primaryAd;
    /**
     * Holder for the second ad request, read at bind time for types 1004, 1008, 17 and 19.
     */
    private NativeHolder secondaryAd;
    /**
     * Preferred index for the first ad; 1 puts it right after the header at index 0, and a shorter
     * list clamps it to the end.
     */
    private int primaryAdPosition = 1;
    /**
     * Preferred index for the second ad, clamped to the list size in the same way.
     */
    private int secondaryAdPosition = 5;
    /**
     * Single header view shown inside the type -1 container row; cleared by `destroy()`.
     */
    private View headerView;

    public CleanResultAdapter(Context context, View headerView) {
        this.headerView = headerView;

        itemTypes = new ArrayList<>();

        // -1 is the header container holding the passed-in view
        itemTypes.add(-1);

        // Settings are read once here, so the tip cards reflect the state at construction and only
        // leave the list by their own click callbacks.
        AppSettings settings = new AppSettings(context);

        // Type 101 is bound as the charge-master card.
        if (ChargeStateUtils.isChargeLockSupported(context) && !settings.isScreenLockEnabled()) {
            itemTypes.add(101);
        }

        // Type 103 is bound as the auto-boost card.
        if (!settings.isAutoBoostEnabled()) {
            itemTypes.add(103);
        }

        // Type 104 is bound as the floating-window card.
        if (FloatingWindowConfigure.enableFloatingWindow() && !settings.isFloatingWindowEnabled()) {
            itemTypes.add(104);
        }
        // Type 105 is bound as the notification-cleaner card.
        if (settings.initNotificationClean() && !settings.isNotificationClean()) {
            itemTypes.add(105);
        }

        // The holder returned here is handled by the block right after this call; a holder
        // delivered later through the listener is inserted and announced with
        // `notifyItemInserted`.
        primaryAd = NativeModel.getInstance(context,
                NativeModel.cleanResultNative).getNative(new NativeModel.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeHolder holder) {
                // Overwriting the field means later binds of the ad row use the holder that
                // arrived through the callback.
                primaryAd = holder;
                if (primaryAd != null) {
                    // Insert at the preferred slot, or at the end if the list is shorter
                    int insertAt;
                    // Example: with the list [-1, 101, 103], size 3 > 1, so the ad goes to index 1
                    // just below the header; with only [-1], size 1 is not > 1, so the size 1 is
                    // used, which is the same slot.
                    if (itemTypes.size() > primaryAdPosition) {
                        insertAt = primaryAdPosition;
                    } else {
                        insertAt = itemTypes.size();
                    }
                    // Maps the holder's network string to a view type: "fb" is a native layout
                    // (4), "admob", "adx" and "admob_banner" share the banner row (8), "appnext"
                    // is 16 and "wemob" is 18.
                    if (primaryAd.type.equals("fb")) {
                        itemTypes.add(insertAt, 4);
                    } else if (primaryAd.type.equals("admob")) {
                        itemTypes.add(insertAt, 8);
                    } else if (primaryAd.type.equals("adx")) {
                        itemTypes.add(insertAt, 8);
                    } else if (primaryAd.type.equals("admob_banner")) {
                        itemTypes.add(insertAt, 8);
                    } else if (primaryAd.type.equals("appnext")) {
                        itemTypes.add(insertAt, 16);
                    } else if (primaryAd.type.equals("wemob")) {
                        itemTypes.add(insertAt, 18);
                    } else {
                        // For an unrecognised type nothing is inserted and no notify is sent, so
                        // existing positions stay valid.
                        return;
                    }

                    // Notifying only the inserted index lets RecyclerView shift the rows below
                    // instead of rebinding all of them.
                    notifyItemInserted(insertAt);
                }
            }
        });

        // This uses the same mapping without a notify call, because the constructor has not
        // returned yet and the list is first read only after the adapter is set on a RecyclerView.
        if (primaryAd != null) {
            int insertAt;
            if (itemTypes.size() > primaryAdPosition) {
                insertAt = primaryAdPosition;
            } else {
                insertAt = itemTypes.size();
            }
            if (primaryAd.type.equals("fb")) {
                itemTypes.add(insertAt, 4);
            } else if (primaryAd.type.equals("admob")) {
                itemTypes.add(insertAt, 8);
            } else if (primaryAd.type.equals("adx")) {
                itemTypes.add(insertAt, 8);
            } else if (primaryAd.type.equals("admob_banner")) {
                itemTypes.add(insertAt, 8);
            } else if (primaryAd.type.equals("appnext")) {
                itemTypes.add(insertAt, 16);
            } else if (primaryAd.type.equals("wemob")) {
                itemTypes.add(insertAt, 18);
            }
        }

        // The app-lock card is added only while app lock is off and the store already holds at
        // least 4 records; otherwise `loadRecords()` is started, and this adapter has no path that
        // adds 102 afterwards.
        if (!PreferenceHelper.getInstance().isAppLockOn()) {
            if (LockRecordStore.getInstance(context).getRecords().size() >= 4) {
                itemTypes.add(102);
            } else {
                LockRecordStore.getInstance(context).loadRecords();
            }
        }

        // Type 11 is bound as the RAM card.
        itemTypes.add(11);

        // Type 100 is bound as the CPU cooler card.
        itemTypes.add(100);

        // This delivers `NetworkSpeedEvent` and `GamesLoadedEvent` to the `onEvent` methods on the
        // main thread; `destroy()` holds the matching unregister.
        EventBus.getDefault().register(this);

        itemTypes.add(2);
        // `start()` is paired with `stop()` in `destroy()`.
        NetworkSpeedMonitor.getInstance().start();

        // The second ad follows the same two-path pattern as the first, with preferred slot 5 and
        // its own view-type codes.
        secondaryAd = NativeModel.getInstance(context,
                NativeModel.resultNative2)
                .getNative(new NativeModel.OnAdLoadedListener() {
                    @Override
                    public void onAdLoaded(NativeHolder holder) {
                        secondaryAd = holder;
                        if (secondaryAd != null) {
                            int insertAt;
                            // Example: [-1, A1, 101, 103, 11, 100, 2] has size 7 > 5, so the ad
                            // lands at index 5 just before 100; with [-1, 11, 100, 2] the size is
                            // 4, so it is appended at index 4.
                            if (itemTypes.size() > secondaryAdPosition) {
                                insertAt = secondaryAdPosition;
                            } else {
                                insertAt = itemTypes.size();
                            }
                            // The codes differ from the first ad's (1004/1008/17/19 instead of
                            // 4/8/16/18), so `onBindViewHolder` can tell which holder to bind.
                            if (secondaryAd.type.equals("fb")) {
                                itemTypes.add(insertAt, 1004);
                            } else if (secondaryAd.type.equals("admob")) {
                                itemTypes.add(insertAt, 1008);
                            } else if (secondaryAd.type.equals("adx")) {
                                itemTypes.add(insertAt, 1008);
                            } else if (secondaryAd.type.equals("admob_banner")) {
                                itemTypes.add(insertAt, 1008);
                            } else if (secondaryAd.type.equals("appnext")) {
                                itemTypes.add(insertAt, 17);
                            } else if (secondaryAd.type.equals("wemob")) {
                                itemTypes.add(insertAt, 19);
                            } else {
                                return;
                            }

                            notifyItemInserted(insertAt);
                        }
                    }
                });

        if (secondaryAd != null) {
            int insertAt;
            if (itemTypes.size() > secondaryAdPosition) {
                insertAt = secondaryAdPosition;
            } else {
                insertAt = itemTypes.size();
            }
            if (secondaryAd.type.equals("fb")) {
                itemTypes.add(insertAt, 1004);
            } else if (secondaryAd.type.equals("admob")) {
                itemTypes.add(insertAt, 1008);
            } else if (secondaryAd.type.equals("adx")) {
                itemTypes.add(insertAt, 1008);
            } else if (secondaryAd.type.equals("admob_banner")) {
                itemTypes.add(insertAt, 1008);
            } else if (secondaryAd.type.equals("appnext")) {
                itemTypes.add(insertAt, 17);
            } else if (secondaryAd.type.equals("wemob")) {
                itemTypes.add(insertAt, 19);
            }
        }

        // If games are already loaded the card is appended now; otherwise `loadGames` runs, and
        // the `GamesLoadedEvent` handler appends it later.
        if (GameGuideManager.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        } else {
            GameGuideManager.getInstance().loadGames(context);
        }
    }

    private void bindNotificationCleanerCard(RecyclerView.ViewHolder holder) {
        // The cast requires the factory to build an `ActionCardHolder` for type 105; any other
        // holder class would throw `ClassCastException`.
        CardHolderBindHelper.bindNotificationCleanerCard((ActionCardHolder) holder, "Clean");
    }

    private void bindFloatingCard(RecyclerView.ViewHolder holder,
                                  CardHolderBindHelper.ClickCallback callback) {
        // The callback lets a click remove the floating card (104) from the list.
        CardHolderBindHelper.bindFloatingCard((ActionCardHolder) holder, "Clean",
                callback);
    }

    /**
     * Fills a `ShimmerAdHolder` from the `NativeAd` stored in the holder's `ad` field.
     */
    private void bindNativeAd(ShimmerAdHolder holder, NativeHolder nativeHolder) {
        NativeAd ad = null;
        if (nativeHolder.ad instanceof NativeAd) {
            ad = (NativeAd) nativeHolder.ad;
        }

        // Binding stops silently if the ad is not of the expected class or isAdLoaded() is false,
        // leaving the holder's views untouched.
        if (ad == null || !ad.isAdLoaded()) {
            return;
        }

        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.icon);

        holder.mediaCover.setNativeAd(ad);

        AdChoicesView adOptionView = new AdChoicesView(holder.itemView.getContext(), ad, true);

        // Clearing first keeps a single AdChoices view when a recycled holder is bound again.
        holder.adChoicesContainer.removeAllViews();

        holder.adChoicesContainer.addView(adOptionView, 0);
        holder.title.setText(ad.getAdTitle());
        holder.subTitle.setText(ad.getAdSubtitle());
        holder.detail.setText(ad.getAdSocialContext());
        holder.actionButton.setText(ad.getAdCallToAction());

        Logger.debug("CRAdapter", "nativeHolder.ctr :" + nativeHolder.priority);
        // Whether the ad registers as clickable depends on the holder's priority. The same flag is
        // sent to analytics and to registerClickables.
        boolean clickable = AdUtils.isClickable(nativeHolder.priority);
        // The flag is logged to analytics before the clickable views are registered.
        Analytics.logAdClickable(clickable);
        holder.registerClickables(ad, clickable);
    }

    /**
     * Undoes what the constructor started: the EventBus registration, the network monitor, and
     * both ad holders.
     */
    public void destroy() {
        headerView = null;
        EventBus.getDefault().unregister(this);
        NetworkSpeedMonitor.getInstance().stop();
        if (primaryAd != null) {
            primaryAd.destroy();
        }
        if (secondaryAd != null) {
            secondaryAd.destroy();
        }
    }

    @Override
    public int getItemCount() {
        // The row count is always the current length of `itemTypes`, so it changes with ad inserts
        // and card dismissals.
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Passing a null payload routes both bind entry points through the one type switch below.
        onBindViewHolder(holder, position, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payload) {
        // The payload is not read, so a network-speed refresh rebinds the whole network card. Each
        // branch casts the holder to the class that `CardViewHolderFactory` creates for that type.
        int type = itemTypes.get(position);
        if (type == 100) {
            CardHolderBindHelper.bindCpuCoolerCard((ActionCardHolder) holder, "clean result");
        } else if (type == 101) {

            CardHolderBindHelper.bindChargeMasterCard((ActionCardHolder) holder, "clean result",
                    new CardHolderBindHelper.ClickCallback() {
                        @Override
                        public void onCardClick(View view) {
                            // The position is looked up at click time rather than captured at
                            // bind, because ad inserts or other dismissals may have shifted it.
                            // `indexOf` returns -1 once the card is already gone, so a repeated
                            // click does nothing.
                            int index = itemTypes.indexOf(101);
                            if (index != -1) {
                                itemTypes.remove(index);
                                notifyItemRemoved(index);
                            }
                        }
                    });
        } else if (type == 102) {
            CardHolderBindHelper.bindAppLockCard((AppLockCardHolder) holder);
        } else if (type == 103) {
            CardHolderBindHelper.bindAutoBoostCard((ActionCardHolder) holder,
                    new CardHolderBindHelper.ClickCallback() {
                        @Override
                        public void onCardClick(View view) {
                            // The click is logged before the card is removed.
                            Analytics.logTipCardClick(view.getContext(), "clean result");
                            int index = itemTypes.indexOf(103);
                            if (index != -1) {
                                itemTypes.remove(index);
                                notifyItemRemoved(index);
                            }
                        }
                    });
        } else if (type == 105) {
            bindNotificationCleanerCard(holder);
        } else if (type == 104) {
            bindFloatingCard(holder, new CardHolderBindHelper.ClickCallback() {
                @Override
                public void onCardClick(View view) {
                    int index = itemTypes.indexOf(104);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (type == 11) {
            CardHolderBindHelper.bindRamCard((ProgressCardHolder) holder, "clean result");
        } else if (type == 2) {
            CardHolderBindHelper.bindNetworkCard((NetworkCardHolder) holder);
        } else if (type == 4) {
            // The null check keeps the row empty when no holder is set.
            if (primaryAd != null) {
                bindNativeAd((ShimmerAdHolder) holder, primaryAd);
            }
        } else if (type == 1004) {
            if (secondaryAd != null) {
                bindNativeAd((ShimmerAdHolder) holder, secondaryAd);
            }
        } else if (type == 8) {
            BannerHolder bannerHolder = (BannerHolder) holder;
            // Banner-type ads supply their own ViewGroup as `ad`. A view can have only one parent,
            // so it is detached from a previously bound container first; otherwise `addView`
            // throws `IllegalStateException`.
            if (primaryAd != null && primaryAd.ad instanceof ViewGroup) {
                ViewGroup view = (ViewGroup) primaryAd.ad;
                if (view != null && view.getParent() != null) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                }
                // Clearing the container drops any older banner left in a recycled holder.
                bannerHolder.bannerContainer.removeAllViews();
                bannerHolder.bannerContainer.addView(view);
            }
        } else if (type == 1008) {
            BannerHolder bannerHolder = (BannerHolder) holder;
            if (secondaryAd != null && secondaryAd.ad instanceof ViewGroup) {
                ViewGroup view = (ViewGroup) secondaryAd.ad;
                if (view != null && view.getParent() != null) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                }
                bannerHolder.bannerContainer.removeAllViews();
                bannerHolder.bannerContainer.addView(view);
            }
        } else if (type == 106) {

            // Games card row, tagged "clean".
            CardHolderBindHelper.bindGameCard((HeaderViewHolder) holder,
                    "clean");
        } else if (type == 16) {

            Logger.debug("CRAdapter", "onBindViewHolder()...");

            // The holder is passed without a null check; `CardHolderBindHelper` receives
            // `primaryAd` as is.
            CardHolderBindHelper.bindAppnextNativeCard(primaryAd, holder);
        } else if (type == 17) {

            CardHolderBindHelper.bindAppnextNativeCard(secondaryAd, holder);
        } else if (type == 18) {

            CardHolderBindHelper.bindWemobNativeCard(primaryAd, holder);
        } else if (type == 19) {

            CardHolderBindHelper.bindWemobNativeCard(secondaryAd, holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Every holder comes from `CardViewHolderFactory`; the header type additionally receives
        // the shared `headerView`.
        if (viewType == -1) {
            holder = CardViewHolderFactory.createViewHolder(parent,
                    viewType);

            ContainerHolder containerHolder = (ContainerHolder) holder;

            // Detach the header view from any previous parent before adding it again
            if (headerView != null && headerView.getParent() != null) {
                // The one header instance is moved between containers, because a view cannot be
                // added while it still has a parent.
                ViewGroup parent2 = (ViewGroup) headerView.getParent();
                if (parent2 != null) {
                    parent2.removeView(headerView);
                }
            }
            containerHolder.container.addView(headerView);
        } else {
            holder = CardViewHolderFactory.createViewHolder(parent,
                    viewType);
        }
        return holder;
    }

    /**
     * MAIN thread mode keeps the notify calls on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkSpeedEvent event) {
        Logger.debug("CRAdapter", "NetworkSpeed :" + event.speed);

        // Only the first type-2 row is refreshed; the event goes along as the payload.
        for (int i = 0; i < itemTypes.size(); i++) {
            int type = itemTypes.get(i);
            if (type == 2) {
                notifyItemChanged(i, event);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameGuideManager.GamesLoadedEvent event) {
        Logger.debug("CRAdapter", "onEvent gameLoaded");
        // This guard stops a second games card when the constructor already added one or the event
        // arrives twice.
        if (itemTypes.contains(106)) {
            return;
        }
        itemTypes.add(106);
        // A full data-set refresh is sent even though only one row was appended at the end.
        notifyDataSetChanged();
    }
}
