/*
 * Builds the ordered list of card view types for a RecyclerView result screen and binds each card
 * by its type. The constructor fills the shared itemTypes list from settings, remote config, lock
 * records and the game list, and inserts up to two native ad cards, either right away or when an
 * ad-load callback fires. onCreateViewHolder makes holders through CardViewHolderFactory, placing
 * the supplied header view into type -1, and onBindViewHolder dispatches on the stored type to
 * CardHolderBindHelper or the ad binders. EventBus handlers refresh the network and temperature
 * cards and append the game card once games load. Click callbacks remove their own cards, and
 * destroy() must be called to unregister from EventBus, stop the network monitor and release both
 * ads.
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
import com.smart.clean.event.CpuTemperatureEvent;
import com.smart.clean.event.NetworkSpeedEvent;
import com.smart.clean.mod.BatteryMonitor;
import com.smart.clean.mod.CpuTemperatureMonitor;
import com.smart.clean.mod.GameGuideManager;
import com.smart.clean.mod.NetworkSpeedMonitor;
import com.smart.clean.ui.act.CActivity;
import com.smart.clean.ui.adp.holder.HeaderViewHolder;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.ChargeStateUtils;
import com.smart.clean.ui.util.TemperatureUtils;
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
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;
import com.smart.utils.remoteconf.config.FloatingWindowConfigure;
import com.smart.utils.stats.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ad for the upper slot: set from getNative's return value and again by its load callback,
     * then read at bind time for view types 4, 8, 16 and 18.
     */
    private NativeHolder primaryAd;
    /**
     * Ad for the lower slot, handled like primaryAd but with its own view types 1004, 1008, 17 and
     * 19, so onBindViewHolder can tell which ad a holder shows.
     */
    private NativeHolder secondaryAd;

    /**
     * View moved into the type -1 container holder; it is set to null by destroy().
     */
    private View headerView;

    // view types of the cards, in display order
    private List<Integer> itemTypes;
    /**
     * Wanted position of the first ad. Inserts clamp it to the list size, so with itemTypes [-1]
     * (size 1) the check 1 > 1 fails and the ad is appended at index 1.
     */
    private int firstAdIndex = 1;
    /**
     * Wanted position of the second ad, clamped the same way: for [-1, 100, 12, 2] (size 4) the ad
     * is appended at 4, while a list of 7 entries gets it at index 5.
     */
    private int secondAdIndex = 5;

    /**
     * Type order comes from the sequence of adds here, with ad types spliced in at their clamped
     * index. Cards for features that are already turned on in AppSettings are left out.
     */
    public ResultAdapter(Context context, View headerView) {
        this.headerView = headerView;
        itemTypes = new ArrayList<>();
        // Position 0 is always the header; onCreateViewHolder handles view type -1 by hosting
        // headerView.
        itemTypes.add(-1);

        final AppSettings settingsPrefs = new AppSettings(context);
        if(!settingsPrefs.isAutoBoostEnabled()) {
            itemTypes.add(103);
        }
        // && binds tighter than ||, so type 101 is added if either charge lock is supported with
        // screen lock off, or the remote charge-monitor switch is on while the user setting is
        // off.
        if(ChargeStateUtils.isChargeLockSupported(context) && !settingsPrefs.isScreenLockEnabled()
                || ConfContainerHolderSingleton.isChargeMonitorFunctionEnable() && !settingsPrefs.isChargeMonitorEnabled()) {
            itemTypes.add(101);
        }
        if (FloatingWindowConfigure.enableFloatingWindow()) {
            if (!settingsPrefs.isFloatingWindowEnabled())
                itemTypes.add(104);
        }
        if (settingsPrefs.initNotificationClean()) {
            if (!settingsPrefs.isNotificationClean())
                itemTypes.add(105);
        }

        // The ad is handled twice: the listener inserts and calls notifyItemInserted, while the
        // block after this call inserts without notifying, since the adapter is still being built.
        primaryAd = NativeModel.getInstance(context, NativeModel.saverResultNative).getNative(new NativeModel.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeHolder nativeHolder) {
                primaryAd = nativeHolder;
                if (primaryAd != null) {
                    // Same clamp as in the synchronous path; the list may have grown or shrunk by
                    // the time the listener runs.
                    int curIndex = itemTypes.size() > firstAdIndex ? firstAdIndex : itemTypes.size();
                    // Facebook ads map to 4, the three AdMob-style types share 8 (bound as a view
                    // group), appnext maps to 16 and wemob to 18.
                    if (primaryAd.type.equals("fb")) {
                        itemTypes.add(curIndex, 4);
                    } else if (primaryAd.type.equals("admob")) {
                        itemTypes.add(curIndex, 8);
                    } else if (primaryAd.type.equals("adx")) {
                        itemTypes.add(curIndex, 8);
                    } else if (primaryAd.type.equals("admob_banner")) {
                        itemTypes.add(curIndex, 8);
                    } else if (primaryAd.type.equals("appnext")) {
                        itemTypes.add(curIndex, 16);
                    } else if (primaryAd.type.equals("wemob")) {
                        itemTypes.add(curIndex, 18);
                    } else {
                        // An unrecognised ad type leaves the list untouched and skips the notify.
                        return;
                    }


                    notifyItemInserted(curIndex);
                }
            }
        });

        // Synchronous path: no notify here because nothing is observing the adapter yet.
        if (primaryAd != null) {

            int curIndex = itemTypes.size() > firstAdIndex ? firstAdIndex : itemTypes.size();

            if (primaryAd.type.equals("fb")) {
                itemTypes.add(curIndex, 4);
            } else if (primaryAd.type.equals("admob")) {
                itemTypes.add(curIndex, 8);
            } else if (primaryAd.type.equals("adx")) {
                itemTypes.add(curIndex, 8);
            } else if (primaryAd.type.equals("admob_banner")) {
                itemTypes.add(curIndex, 8);
            } else if (primaryAd.type.equals("appnext")) {
                itemTypes.add(curIndex, 16);
            } else if (primaryAd.type.equals("wemob")) {
                itemTypes.add(curIndex, 18);
            }
        }

        // The app-lock card (102) needs app lock off and at least four stored records. Otherwise
        // records are only loaded, and this adapter does not add the card afterwards.
        if (!PreferenceHelper.getInstance().isAppLockOn()) {
            if (LockRecordStore.getInstance(context).getRecords().size() >= 4) {
                itemTypes.add(102);
            } else {
                LockRecordStore.getInstance(context).loadRecords();
            }
        }

        // Types 100, 12 and 2 are appended unconditionally, after any first ad and the app-lock
        // card.
        itemTypes.add(100);
        itemTypes.add(12);
        // Registers the @Subscribe handlers below. EventBus keeps a reference to registered
        // subscribers until destroy() unregisters this adapter.
        EventBus.getDefault().register(this);
        itemTypes.add(2);

        // Second ad, same flow as the first; appnext and wemob get 17 and 19, and the others are
        // offset by 1000 (1004, 1008).
        secondaryAd = NativeModel.getInstance(context, NativeModel.resultNative2).getNative(new NativeModel.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeHolder nativeHolder) {
                secondaryAd = nativeHolder;
                if (secondaryAd != null) {

                    // Clamped to list size, so a short list gets the second ad at its end.
                    int curIndex = itemTypes.size() > secondAdIndex ? secondAdIndex : itemTypes.size();
                    if (secondaryAd.type.equals("fb")) {
                        itemTypes.add(curIndex, 1004);
                    } else if (secondaryAd.type.equals("admob")) {
                        itemTypes.add(curIndex, 1008);
                    } else if (secondaryAd.type.equals("adx")) {
                        itemTypes.add(curIndex, 1008);
                    } else if (secondaryAd.type.equals("admob_banner")) {
                        itemTypes.add(curIndex, 1008);
                    } else if (secondaryAd.type.equals("appnext")) {
                        itemTypes.add(curIndex, 17);
                    } else if (secondaryAd.type.equals("wemob")) {
                        itemTypes.add(curIndex, 19);
                    } else {
                        return;
                    }

                    notifyItemInserted(curIndex);
                }
            }
        });
        if (secondaryAd != null) {

            int curIndex = itemTypes.size() > secondAdIndex ? secondAdIndex : itemTypes.size();
            if (secondaryAd.type.equals("fb")) {
                itemTypes.add(curIndex, 1004);
            } else if (secondaryAd.type.equals("admob")) {
                itemTypes.add(curIndex, 1008);
            } else if (secondaryAd.type.equals("adx")) {
                itemTypes.add(curIndex, 1008);
            } else if (secondaryAd.type.equals("admob_banner")) {
                itemTypes.add(curIndex, 1008);
            } else if (secondaryAd.type.equals("appnext")) {
                itemTypes.add(curIndex, 17);
            } else if (secondaryAd.type.equals("wemob")) {
                itemTypes.add(curIndex, 19);
            }
        }

        // Drives the NetworkSpeedEvent updates for the network card; destroy() stops it.
        NetworkSpeedMonitor.getInstance().start();
        // If games are already known the game card (106) is appended now. Otherwise loading is
        // started and the GamesLoadedEvent handler appends it.
        if (GameGuideManager.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        } else {
            GameGuideManager.getInstance().loadGames(context);
        }

    }

    /**
     * Binds a ProgressCardHolder. Clicking opens CActivity with entry_point "Result Card" and then
     * finishes the hosting screen when the context is an Activity.
     */
    private void bindTemperatureCard(RecyclerView.ViewHolder holder) {
        Context context = holder.itemView.getContext();
        ProgressCardHolder progressHolder = (ProgressCardHolder) holder;
        
        progressHolder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, CActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);
                if (context instanceof Activity) ((Activity)context).finish();
            }
        });

        // Progress comes from the battery temperature by integer division, e.g. 357 / 10 gives 35.
        // The state text below shows the CPU temperature instead.
        progressHolder.progressBar.setProgress(BatteryMonitor.getInstance().getTemperature() / 10);
        progressHolder.title.setText(context.getResources().getString(R.string.card_title_temperature));
        progressHolder.cardState.setText(TemperatureUtils.formatTemperature(context, CpuTemperatureMonitor.getInstance().getCpuTemperature(), false));
        progressHolder.cardIcon.setImageResource(R.mipmap.ic_card_temperature);
        progressHolder.cardAction.setText(R.string.card_action_temp);
        progressHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.temperature_custom_progressbar));
    }

    /**
     * Used for type 101; the caller's callback is how the card removes itself after a click.
     */
    private void bindListenedCard(RecyclerView.ViewHolder holder, String entryPoint, CardHolderBindHelper.ClickCallback clickListener) {
        ActionCardHolder actionHolder = (ActionCardHolder) holder;
        CardHolderBindHelper.bindChargeMasterCard(actionHolder, entryPoint, clickListener);
    }

    private void bindBatterySaverCard(RecyclerView.ViewHolder holder, CardHolderBindHelper.ClickCallback clickListener) {
        ActionCardHolder actionHolder = (ActionCardHolder) holder;
        CardHolderBindHelper.bindFloatingCard(actionHolder, "BatterySaver", clickListener);
    }

    private void bindTitledCard(RecyclerView.ViewHolder holder, String entryPoint) {
        ProgressCardHolder titleHolder = (ProgressCardHolder) holder;
        CardHolderBindHelper.bindRamCard(titleHolder, entryPoint);
    }

    /**
     * Fills the shimmer holder only when the ad object is a loaded Facebook NativeAd; in any other
     * case the holder keeps its created layout.
     */
    private void bindNativeAd(ShimmerAdHolder adHolder, NativeHolder ad) {
        com.facebook.ads.NativeAd nativeAd = null;
        if (ad.ad instanceof com.facebook.ads.NativeAd) {
            nativeAd = (com.facebook.ads.NativeAd) ad.ad;
        }

        if (nativeAd != null && nativeAd.isAdLoaded()) {
            com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adHolder.icon);
            adHolder.mediaCover.setNativeAd(nativeAd);

            AdChoicesView adChoicesView = new AdChoicesView(adHolder.itemView.getContext(), nativeAd, true);
            // A recycled holder may already contain an AdChoices view, so the container is cleared
            // before adding the new one at index 0.
            adHolder.adChoicesContainer.removeAllViews();
            adHolder.adChoicesContainer.addView(adChoicesView, 0);

            adHolder.title.setText(nativeAd.getAdTitle());
            adHolder.subTitle.setText(nativeAd.getAdSubtitle());
            adHolder.detail.setText(nativeAd.getAdSocialContext());
            adHolder.actionButton.setText(nativeAd.getAdCallToAction());
            Logger.log("SRAdapter", "nativeHolder.ctr :" + ad.priority);
            // Whether the ad registers as clickable depends on the ad's priority value; the
            // decision is also sent to Analytics.
            boolean clickEnable = AdUtils.isClickEnabled(ad.priority);
            Analytics.logAdClickEnabled(clickEnable);
            adHolder.registerClickables(nativeAd, clickEnable);
        }

    }

    private void bindPromoCard(RecyclerView.ViewHolder holder) {
        AppLockCardHolder promoHolder = (AppLockCardHolder) holder;
        CardHolderBindHelper.bindAppLockCard(promoHolder);
    }

    private void bindActionCard(RecyclerView.ViewHolder holder, CardHolderBindHelper.ClickCallback clickListener) {
        ActionCardHolder actionHolder = (ActionCardHolder) holder;
        CardHolderBindHelper.bindAutoBoostCard(actionHolder, clickListener);
    }

    private void bindSpecialCard(RecyclerView.ViewHolder holder, String entryPoint) {
        ProgressCardHolder titleHolder = (ProgressCardHolder) holder;
        CardHolderBindHelper.bindStorageCard(titleHolder, entryPoint);
    }


    /**
     * Call when the screen is torn down. It unregisters the event handlers, stops the speed
     * monitor started in the constructor, drops the header reference and destroys whichever ads
     * exist.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        NetworkSpeedMonitor.getInstance().stop();
        headerView = null;
        if (primaryAd != null) primaryAd.destroy();
        if (secondaryAd != null) secondaryAd.destroy();
    }

    @Override
    public int getItemCount() {
        // Each entry of itemTypes is one row, so inserts and removals in the list must always be
        // paired with a notify call.
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored code is the view type itself, so the factory and the bind dispatch both
        // receive the same number.
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch on the stored type; types with no branch are bound by nothing here.
        int itemType = itemTypes.get(position);

        if(itemType == 4) {
            if (primaryAd != null)
                bindNativeAd((ShimmerAdHolder) holder, primaryAd);
        } else if (itemType == 1004) {
            if (secondaryAd != null)
                bindNativeAd((ShimmerAdHolder) holder, secondaryAd);
        } else if(itemType == 101) {
            // the callback removes the card from the list
            bindListenedCard(holder, "saver result", new CardHolderBindHelper.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    // The position is looked up at click time rather than captured, because ad
                    // inserts and other removals shift rows. The -1 check ignores a second click
                    // after the card is already gone.
                    int indexAt = itemTypes.indexOf(101);
                    if (indexAt != -1) {
                        itemTypes.remove(indexAt);
                        notifyItemRemoved(indexAt);
                    }
                }
            });
        }  else if(itemType == 103) {

            bindActionCard(holder, new CardHolderBindHelper.ClickCallback() {
                @Override
                public void onCardClick(View v) {

                    int indexAt = itemTypes.indexOf(103);
                    if (indexAt != -1) {
                        // Analytics is logged only when the card is actually still in the list.
                        Analytics.logBoostCardClick(v.getContext(), "saver result");
                        itemTypes.remove(indexAt);
                        notifyItemRemoved(indexAt);
                    }
                }
            });
        } else if(itemType == 105) {
            CardHolderBindHelper.bindNotificationCleanerCard((ActionCardHolder) holder, "Saver");
        } else if(itemType == 104) {
            bindBatterySaverCard(holder, new CardHolderBindHelper.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    int indexAt = itemTypes.indexOf(104);
                    if (indexAt != -1) {
                        itemTypes.remove(indexAt);
                        notifyItemRemoved(indexAt);
                    }
                }
            });
        } else if(itemType == 8) {
            BannerHolder mediumShimmerHolder = (BannerHolder) holder;
            // For types 8 and 1008 the ad object is used directly as a view, so it is only
            // attached when it is a ViewGroup.
            if (primaryAd != null && primaryAd.ad instanceof ViewGroup) {
                ViewGroup adView = (ViewGroup) primaryAd.ad;

                // detach the ad view from a previous holder before re-adding it
                if (adView != null && adView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) parent.removeView(adView);
                }

                // A View can have only one parent, and addView throws if it still has one; the
                // container is also emptied so a recycled holder shows a single ad view.
                mediumShimmerHolder.bannerContainer.removeAllViews();
                mediumShimmerHolder.bannerContainer.addView(adView);
            }
        } else if(itemType == 1008) {
            BannerHolder mediumShimmerHolder = (BannerHolder) holder;
            if (secondaryAd != null && secondaryAd.ad instanceof ViewGroup) {
                ViewGroup adView = (ViewGroup) secondaryAd.ad;

                // Same detach-and-replace sequence as type 8, using the second ad.
                if (adView != null && adView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) parent.removeView(adView);
                }

                mediumShimmerHolder.bannerContainer.removeAllViews();
                mediumShimmerHolder.bannerContainer.addView(adView);
            }
        } else if(itemType == 9) {
            bindTemperatureCard(holder);
        }
        else if( itemType == 11) {
            bindTitledCard(holder, "saver result");
        } else if( itemType == 12) {
            bindSpecialCard(holder, "saver result");
        } else if( itemType == 2) {
            CardHolderBindHelper.bindNetworkCard((NetworkCardHolder)holder);
        } else if( itemType == 102) {
            bindPromoCard(holder);
        } else if( itemType == 100) {
            CardHolderBindHelper.bindCpuCoolerCard((ActionCardHolder) holder, "saver result");
        } else if( itemType == 106) {
            CardHolderBindHelper.bindGameCard((HeaderViewHolder)holder, "batterySaver");
        } else if(itemType == 16) {
            Logger.log("SRAdapter", "onBindViewHolder()...");
            // The appnext and wemob branches pass the whole NativeHolder to the helper, choosing
            // primaryAd or secondaryAd by view type.
            CardHolderBindHelper.bindAppnextNativeCard(primaryAd, holder);
        } else if(itemType == 17) {
            CardHolderBindHelper.bindAppnextNativeCard(secondaryAd, holder);
        } else if(itemType == 18) {
            CardHolderBindHelper.bindWemobNativeCard(primaryAd, holder);
        } else if(itemType == 19) {
            CardHolderBindHelper.bindWemobNativeCard(secondaryAd, holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The header is one shared view: it is detached from any earlier container before being
        // added, since a second parent would make addView throw.
        if (viewType == -1) {
            ContainerHolder container = (ContainerHolder) CardViewHolderFactory.createViewHolder(parent, viewType);
            holder = container;
            if (headerView != null && headerView.getParent() != null) {
                ViewGroup parentView = (ViewGroup) headerView.getParent();
                if (parentView != null) parentView.removeView(headerView);
            }
            container.container.addView(headerView);
        } else {
            holder = CardViewHolderFactory.createViewHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * Refreshes only the first type-2 row. The event is passed as a payload, and because the
     * payload overload is not overridden here, RecyclerView's default rebinds the whole row
     * through onBindViewHolder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkSpeedEvent event) {
        Logger.log("SRAdapter", "NetworkSpeed :" + event.speed);
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 2) {
                notifyItemChanged(i, event);
                break;
            }
        }
    }

    /**
     * Targets type 9 rows; the non-null payload marks a partial change, and the full bind re-reads
     * the CPU temperature from its monitor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent event) {
        Logger.log("SRAdapter", "OnGetCpuTemperature :" + event.temperature);
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 9) {
                notifyItemChanged(i, new Object());
                break;
            }
        }
    }

    /**
     * Posted after a game load; the contains check keeps the game card from being added twice if
     * the constructor already added it or the event repeats.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameGuideManager.GamesLoadedEvent event) {
        Logger.log("SRAdapter", "onEvent gameLoaded");
        if (itemTypes.contains(106)) {
            return;
        }
        itemTypes.add(106);
        // The card is appended at the end, but the whole list is reported as changed instead of a
        // single insert.
        notifyDataSetChanged();
    }
}
