/*
 * Builds the card list for a boost result screen as an ordered list of integer view types: the
 * header (-1) always comes first, then cards promoting features that are still off, then fixed
 * cards, with up to two native ads inserted at set positions. Each ad is inserted either straight
 * away from the object that getNative returns or later from its load callback. onCreateViewHolder
 * hands the type to CardViewHolderFactory, and onBindViewHolder switches on the same type to fill
 * the holder through CardHolderBindHelper or a local binder. The constructor registers on EventBus
 * and starts NetworkSpeedMonitor, so release() must be called to undo both and destroy the ads.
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

/**
 * 基于卡片的适配器
 */
public class ResultCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag; some calls below pass the same text as a literal instead of using this constant.
     */
    private static final String TAG = "BRAdapter";
    private final boolean enabled;

    /**
     * The caller's view, placed inside the header container holder; release() clears it.
     */
    private View headerView;
    // view types: -1 header, 4/8/16/18 first ad, 1004/1008/17/19 second ad
    private List<Integer> itemTypes;
    /**
     * Ad holder from the boostResultNative slot, replaced by whatever the load callback delivers;
     * its network type decides the first ad's view type.
     */
    private NativeHolder firstAd;
    private NativeHolder secondAd;
    /**
     * Index for the first ad: 1 puts it right after the header, ahead of the promotion cards.
     */
    private int insertPosition = 1;
    /**
     * Index for the second ad, used only when the list already holds more than five entries;
     * otherwise the ad is appended.
     */
    private int secondInsertPosition = 5;

    /**
     * The order of additions sets the card order on screen, and the two ad insert positions count
     * from it. Example: no promotion cards, first ad of type "fb" and app lock card shown gives
     * [-1,4,102,100,12,2]; the size 6 exceeds 5, so a "fb" second ad goes in at index 5, giving
     * [-1,4,102,100,12,1004,2].
     */
    public ResultCardAdapter(Context context, View headerView) {
        this.enabled = true;
        this.headerView = headerView;
        itemTypes = new ArrayList<>();
        itemTypes.add(-1);

        AppSettings setting = new AppSettings(context);
        // Promotion cards (103, 105, 104, 101) are added only while their feature is still off, so
        // users who have already enabled everything see none of them.
        if (!setting.isAutoBoostEnabled()) {
            itemTypes.add(103);
        }
        if (setting.initNotificationClean() && !setting.isNotificationClean()) {
            itemTypes.add(105);
        }
        if (FloatingWindowConfigure.enableFloatingWindow() && !setting.isFloatingWindowEnabled()) {
            itemTypes.add(104);
        }
        if ((ChargeStateUtils.isChargeLockSupported(context) && !setting.isScreenLockEnabled()) || (ConfContainerHolderSingleton.isChargeMonitorFunctionEnable() && !setting.isChargeMonitorEnabled())) {
            itemTypes.add(101);
        }
        // The returned holder is handled right after this call, and the listener handles a holder
        // delivered later; both paths map the network type to the same view type.
        firstAd = NativeModel.getInstance(context, NativeModel.boostResultNative).getNative(new NativeModel.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeHolder nativeHolder) {
                firstAd = nativeHolder;
                if (firstAd != null) {
                    int insPos = 1;
                    // Inserts at insertPosition when the list is longer than that index, otherwise
                    // appends; with only the header present, size 1 gives index 1 either way.
                    if (itemTypes.size() > insertPosition) {
                        insPos = insertPosition;
                    } else {
                        insPos = itemTypes.size();
                    }
                    // Facebook maps to 4 (ShimmerAdHolder), the banner-style networks to 8
                    // (BannerHolder container), appnext to 16 and wemob to 18; onBindViewHolder
                    // relies on this mapping to pick the holder cast.
                    if (firstAd.type.equals("fb")) {
                        itemTypes.add(insPos, 4);
                    } else if (firstAd.type.equals("admob")) {
                        itemTypes.add(insPos, 8);
                    } else if (firstAd.type.equals("adx")) {
                        itemTypes.add(insPos, 8);
                    } else if (firstAd.type.equals("admob_banner")) {
                        itemTypes.add(insPos, 8);
                    } else if (firstAd.type.equals("appnext")) {
                        itemTypes.add(insPos, 16);
                    } else if (firstAd.type.equals("wemob")) {
                        itemTypes.add(insPos, 18);
                    } else {
                        // An unknown network type adds no row and sends no notification, so the
                        // list and the RecyclerView stay in step.
                        return;
                    }
                    // Only one row was inserted, so a single insert notification lets RecyclerView
                    // shift the rows below without rebinding everything.
                    notifyItemInserted(insPos);
                }
            }
        });
        // No notify call is needed on this path because the constructor has not returned, so no
        // RecyclerView can be showing this adapter yet; an unknown network type is skipped
        // silently.
        if (firstAd != null) {
            int insPos = 1;
            if (itemTypes.size() > insertPosition) {
                insPos = insertPosition;
            } else {
                insPos = itemTypes.size();
            }
            if (firstAd.type.equals("fb")) {
                itemTypes.add(insPos, 4);
            } else if (firstAd.type.equals("admob")) {
                itemTypes.add(insPos, 8);
            } else if (firstAd.type.equals("adx")) {
                itemTypes.add(insPos, 8);
            } else if (firstAd.type.equals("admob_banner")) {
                itemTypes.add(insPos, 8);
            } else if (firstAd.type.equals("appnext")) {
                itemTypes.add(insPos, 16);
            } else if (firstAd.type.equals("wemob")) {
                itemTypes.add(insPos, 18);
            }
        }

        // The app lock card appears only while app lock is off and at least four lock records
        // exist; with fewer records this only triggers loading them.
        if (!PreferenceHelper.getInstance().isAppLockOn()) {
            if (LockRecordStore.getInstance(context).getRecords().size() >= 4) {
                itemTypes.add(102);
            } else {
                LockRecordStore.getInstance(context).loadRecords();
            }
        }
        //引导加速
        itemTypes.add(100);
        // 12 is the storage card and 2 the network card, whose row the NetworkSpeedEvent handler
        // looks up.
        itemTypes.add(12);
        // Registration must be balanced by release(), or the bus keeps a reference to this adapter
        // and keeps calling its handlers.
        EventBus.getDefault().register(this);
        itemTypes.add(2);
        // The second ad uses its own type codes (1004, 1008, 17, 19) so onBindViewHolder knows to
        // bind secondAd rather than firstAd.
        secondAd = NativeModel.getInstance(context, NativeModel.resultNative2).getNative(new NativeModel.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeHolder nativeHolder) {
                secondAd = nativeHolder;
                if (secondAd != null) {
                    int insPos = 1;
                    // Same rule as the first ad with index 5; with a list of five or fewer entries
                    // the ad goes at the end.
                    if (itemTypes.size() > secondInsertPosition) {
                        insPos = secondInsertPosition;
                    } else {
                        insPos = itemTypes.size();
                    }
                    if (secondAd.type.equals("fb")) {
                        itemTypes.add(insPos, 1004);
                    } else if (secondAd.type.equals("admob")) {
                        itemTypes.add(insPos, 1008);
                    } else if (secondAd.type.equals("adx")) {
                        itemTypes.add(insPos, 1008);
                    } else if (secondAd.type.equals("admob_banner")) {
                        itemTypes.add(insPos, 1008);
                    } else if (secondAd.type.equals("appnext")) {
                        itemTypes.add(insPos, 17);
                    } else if (secondAd.type.equals("wemob")) {
                        itemTypes.add(insPos, 19);
                    } else {
                        return;
                    }
                    notifyItemInserted(insPos);
                }
            }
        });
        if (secondAd != null) {
            int insPos = 1;
            if (itemTypes.size() > secondInsertPosition) {
                insPos = secondInsertPosition;
            } else {
                insPos = itemTypes.size();
            }
            if (secondAd.type.equals("fb")) {
                itemTypes.add(insPos, 1004);
            } else if (secondAd.type.equals("admob")) {
                itemTypes.add(insPos, 1008);
            } else if (secondAd.type.equals("adx")) {
                itemTypes.add(insPos, 1008);
            } else if (secondAd.type.equals("admob_banner")) {
                itemTypes.add(insPos, 1008);
            } else if (secondAd.type.equals("appnext")) {
                itemTypes.add(insPos, 17);
            } else if (secondAd.type.equals("wemob")) {
                itemTypes.add(insPos, 19);
            }
        }

        // Starts the monitor whose NetworkSpeedEvents refresh the type 2 card; release() stops it.
        NetworkSpeedMonitor.getInstance().start();
        // Adds the game card now if games are already loaded; otherwise loading starts and the
        // GamesLoadedEvent handler appends the card later.
        if (GameGuideManager.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        } else {
            GameGuideManager.getInstance().loadGames(context);
        }
    }

    /**
     * Undoes what the constructor set up: stops event delivery and speed monitoring, drops the
     * header reference and destroys any ad holders that exist.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        NetworkSpeedMonitor.getInstance().stop();
        headerView = null;
        if (firstAd != null) {
            firstAd.destroy();
        }
        if (secondAd != null) {
            secondAd.destroy();
        }
    }

    /**
     * The view type is the stored integer itself, so each position maps straight to its card kind.
     */
    @Override
    public int getItemViewType(final int position) {
        return itemTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int type) {
        RecyclerView.ViewHolder viewHolder;
        // A View can have only one parent, so the shared headerView is detached from any earlier
        // container before being added to this new header holder; otherwise addView would throw.
        if (type == -1) {
            ContainerHolder containerHolder = (ContainerHolder) CardViewHolderFactory.createViewHolder(viewGroup, type);
            viewHolder = containerHolder;
            if (headerView != null && headerView.getParent() != null) {
                ViewGroup parent = (ViewGroup) headerView.getParent();
                if (parent != null) {
                    parent.removeView(headerView);
                }
            }
            containerHolder.container.addView(headerView);
        } else {
            viewHolder = CardViewHolderFactory.createViewHolder(viewGroup, type);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every branch casts the holder to the class the factory creates for the same type, so
        // type codes and holder classes must stay paired.
        int type = itemTypes.get(position);
        Context context = holder.itemView.getContext();
        if (type == 4) {
            // Ad rows bind only when the matching holder exists; otherwise the row is left as
            // created.
            if (firstAd != null) {
                bindNativeAd((ShimmerAdHolder) holder, firstAd);
            }
        } else if (type == 1004) {
            if (secondAd != null) {
                bindNativeAd((ShimmerAdHolder) holder, secondAd);
            }
        } else if (type == 101) {
            // Dismiss callbacks find the card's current index by type rather than using the bound
            // position, because earlier inserts and removals may have shifted it; index -1 means
            // it was already removed, so a second click does nothing.
            bindTitleActionCard(holder, "boost result", new CardHolderBindHelper.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    int index = itemTypes.indexOf(101);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (type == 103) {
            bindActionOnlyCard(holder, new CardHolderBindHelper.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    int index = itemTypes.indexOf(103);
                    if (index != -1) {
                        // Only the auto boost card logs a click event before it removes itself.
                        Analytics.logAutoBoostCardClick(v.getContext(), "boost result");
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (type == 105) {
            bindBoostCard(holder);
        } else if (type == 104) {
            bindActionCard(holder, new CardHolderBindHelper.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    int index = itemTypes.indexOf(104);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (type == 8) {
            final BannerHolder bannerHolder = (BannerHolder) holder;
            // For banner ads the ad object is itself a ViewGroup; it is detached from any earlier
            // parent and the container is emptied first, so a recycled holder never shows two ads
            // or throws on addView.
            if (firstAd != null && firstAd.ad instanceof ViewGroup) {
                final ViewGroup publisherAdView = (ViewGroup) firstAd.ad;
                if (publisherAdView != null && publisherAdView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) publisherAdView.getParent();
                    if (parent != null) {
                        parent.removeView(publisherAdView);
                    }
                }
                bannerHolder.bannerContainer.removeAllViews();
                bannerHolder.bannerContainer.addView(publisherAdView);
            }

        } else if (type == 1008) {
            // Same reparenting as type 8, but with the second ad's view.
            final BannerHolder bannerHolder = (BannerHolder) holder;
            if (secondAd != null && secondAd.ad instanceof ViewGroup) {
                final ViewGroup publisherAdView = (ViewGroup) secondAd.ad;
                if (publisherAdView != null && publisherAdView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) publisherAdView.getParent();
                    if (parent != null) {
                        parent.removeView(publisherAdView);
                    }
                }
                bannerHolder.bannerContainer.removeAllViews();
                bannerHolder.bannerContainer.addView(publisherAdView);
            }
        } else if (type == 9) {
            bindTemperatureCard(holder);
        } else if (type == 11) {
            bindTitleCard(holder, "boost result");
        } else if (type == 12) {
            bindPlainTitleCard(holder, "boost result");
        } else if (type == 2) {
            bindNoticeCard(holder);
        } else if (type == 102) {
            bindAlertCard(holder);
        } else if (type == 100) {
            // The CPU cooler, game, appnext and wemob cards are filled directly by
            // CardHolderBindHelper; the appnext and wemob calls receive the ad holder matching
            // their first or second slot.
            CardHolderBindHelper.bindCpuCoolerCard((ActionCardHolder) holder, "boost result");
        } else if (type == 106) {
            CardHolderBindHelper.bindGameCard((HeaderViewHolder) holder, "boost");
        } else if (type == 16) {
            Logger.log("BRAdapter", "onBindViewHolder()...");
            CardHolderBindHelper.bindAppnextNativeCard(firstAd, holder);
        } else if (type == 17) {
            CardHolderBindHelper.bindAppnextNativeCard(secondAd, holder);
        } else if (type == 18) {
            CardHolderBindHelper.bindWemobNativeCard(firstAd, holder);
        } else if (type == 19) {
            CardHolderBindHelper.bindWemobNativeCard(secondAd, holder);
        }
    }

    /**
     * Clicking the card opens CActivity with an entry_point extra and then finishes the hosting
     * screen when its context is an Activity. The progress is the battery temperature divided by
     * 10 with integer division, e.g. 355 gives 35, while the text shows the CPU temperature.
     */
    private void bindTemperatureCard(final RecyclerView.ViewHolder viewHolder) {
        final Context context = viewHolder.itemView.getContext();
        ProgressCardHolder holder = (ProgressCardHolder) viewHolder;
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();

                Intent intent = new Intent(context, CActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);
                // Finishing is skipped when the view's context is not an Activity, since only an
                // Activity can be finished.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        holder.progressBar.setProgress(BatteryMonitor.getInstance().getTemperature() / 10);
        holder.title.setText(context.getResources().getString(R.string.card_title_temperature));
        holder.cardState.setText(TemperatureUtils.formatTemperature(context, CpuTemperatureMonitor.getInstance().getCpuTemperature(), false));
        holder.cardIcon.setImageResource(R.mipmap.ic_card_temperature);
        holder.cardAction.setText(R.string.card_action_temp);
        holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.temperature_custom_progressbar));
    }

    /**
     * Thin wrappers: each casts the holder to the class its type is created with and forwards to
     * the matching CardHolderBindHelper method.
     */
    private void bindTitleActionCard(RecyclerView.ViewHolder viewHolder, String from, final CardHolderBindHelper.ClickCallback cb) {
        ActionCardHolder holder = (ActionCardHolder) viewHolder;
        CardHolderBindHelper.bindChargeMasterCard(holder, from, cb);
    }

    private void bindTitleCard(RecyclerView.ViewHolder viewHolder, String from) {
        ProgressCardHolder holder = (ProgressCardHolder) viewHolder;
        CardHolderBindHelper.bindRamCard(holder, from);
    }

    private void bindActionCard(RecyclerView.ViewHolder holder, CardHolderBindHelper.ClickCallback cb) {
        CardHolderBindHelper.bindFloatingCard((ActionCardHolder) holder, "Boost", cb);
    }

    /**
     * Binds only a Facebook NativeAd that reports it is loaded; any other ad object or an unloaded
     * ad leaves the holder untouched.
     */
    private void bindNativeAd(ShimmerAdHolder holder, NativeHolder nativeHolder) {

        NativeAd ad = null;
        if (nativeHolder.ad instanceof NativeAd) {
            ad = (NativeAd) nativeHolder.ad;
        }
        if (ad == null || !ad.isAdLoaded()) {
            return;
        }
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.icon);
        holder.mediaCover.setNativeAd(ad);

        AdChoicesView adChoicesView = new AdChoicesView(holder.itemView.getContext(), ad, true);

        // Clearing first keeps a recycled holder from collecting several AdChoicesViews.
        holder.adChoicesContainer.removeAllViews();
        holder.adChoicesContainer.addView(adChoicesView, 0);
        holder.title.setText(ad.getAdTitle());
        holder.subTitle.setText(ad.getAdSubtitle());
        holder.detail.setText(ad.getAdSocialContext());
        holder.actionButton.setText(ad.getAdCallToAction());
        Logger.log("BRAdapter", "nativeHolder.ctr :" + nativeHolder.priority);
        // The high-CTR flag comes from the holder's priority; it is logged to analytics and
        // decides how registerClickables sets up the clickable views.
        final boolean isCtrHigh = AdUtils.isCtrHigh(nativeHolder.priority);
        Analytics.logCtrHigh(isCtrHigh);
        holder.registerClickables(ad, isCtrHigh);
    }

    private void bindNoticeCard(RecyclerView.ViewHolder holder) {
        CardHolderBindHelper.bindNetworkCard((NetworkCardHolder) holder);
    }

    private void bindActionOnlyCard(RecyclerView.ViewHolder holder, CardHolderBindHelper.ClickCallback cb) {
        ActionCardHolder cardHolder = (ActionCardHolder) holder;
        CardHolderBindHelper.bindAutoBoostCard(cardHolder, cb);
    }

    private void bindPlainTitleCard(RecyclerView.ViewHolder holder, String from) {
        ProgressCardHolder cardHolder = (ProgressCardHolder) holder;
        CardHolderBindHelper.bindStorageCard(cardHolder, from);
    }

    private void bindAlertCard(RecyclerView.ViewHolder holder) {
        CardHolderBindHelper.bindAppLockCard((AppLockCardHolder) holder);
    }

    private void bindBoostCard(RecyclerView.ViewHolder holder) {
        CardHolderBindHelper.bindNotificationCleanerCard((ActionCardHolder) holder, "Boost");
    }

    /**
     * Refreshes only the first network card (type 2). The event is passed as the change payload,
     * but this adapter overrides only the two-argument onBindViewHolder, so the card is rebound in
     * full.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkSpeedEvent event) {
        Logger.log(TAG, "NetworkSpeed :" + event.speed);
        for (int i = 0; i < itemTypes.size(); i++) {
            int type = itemTypes.get(i);
            if (type == 2) {
                notifyItemChanged(i, event);
                break;
            }
        }
    }

    /**
     * Refreshes only the first type 9 card. The non-null payload marks the change as partial, so
     * RecyclerView rebinds the existing holder instead of animating a replacement.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent event) {
        Logger.log(TAG, "OnGetCpuTemperature :" + event.temperature);
        for (int i = 0; i < itemTypes.size(); i++) {
            int type = itemTypes.get(i);
            if (type == 9) {
                notifyItemChanged(i, new Object());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameGuideManager.GamesLoadedEvent event) {
        Logger.log(TAG, "onEvent gameLoaded");
        // Skips the append when the constructor already added the game card, so the card never
        // appears twice.
        if (itemTypes.contains(106)) {
            return;
        }
        // The card goes at the end, and a full refresh makes RecyclerView pick up the new row.
        itemTypes.add(106);
        notifyDataSetChanged();
    }
}
