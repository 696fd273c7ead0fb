/*
 * Binds the home screen's recycler cards. Each bind method fills a given holder with its icon,
 * colour, title, summary and button text, then sets a click listener that starts a screen, turns
 * on a setting or opens another app. The class keeps no state of its own. Game count, network
 * speed, memory and storage figures are read from singletons at bind time, so a card shows the
 * values from its last bind. Several listeners finish the hosting activity after a launch unless
 * it is HMActivity, and the two ad binders return the item view, or null when the holder type does
 * not match.
 */
package com.smart.clean.ui.view.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import com.appnext.nativeads.NativeAd;
import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
import com.smart.clean.mod.GameGuideManager;
import com.smart.clean.mod.NetworkSpeedMonitor;
import com.smart.clean.mod.memory.MemoryScanner;
import com.smart.clean.mod.Entries.Item;
import com.smart.clean.mod.StorageStats;
import com.smart.clean.ui.act.CActivity;
import com.smart.clean.ui.act.CJActivity;
import com.smart.clean.ui.act.DBActivity;
import com.smart.clean.ui.act.GSActivity;
import com.smart.clean.ui.act.HMActivity;
import com.smart.clean.ui.act.NCActivity;
import com.smart.clean.ui.act.NCEActivity;
import com.smart.clean.ui.act.SActivity;
import com.smart.clean.ui.adp.holder.HeaderViewHolder;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.ChargeStateUtils;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.clean.ui.util.PackageUtils;
import com.smart.clean.ui.util.PermissionUtils;
import com.smart.clean.ui.view.card.ActionCardHolder;
import com.smart.clean.ui.view.card.AppLockCardHolder;
import com.smart.clean.ui.view.card.AppnextAdHolder;
import com.smart.clean.ui.view.card.NetworkCardHolder;
import com.smart.clean.ui.view.card.ProgressCardHolder;
import com.smart.clean.ui.view.card.WemobAdHolder;
import com.smart.lock.app.activities.LockDeleteSelfPasswordActivity;
import com.smart.lock.app.activities.LockMasterActivity;
import com.smart.lock.app.helper.PreferenceHelper;
import com.smart.utils.AdUtils;
import com.smart.utils.ads.NativeHolder;
import com.smart.utils.log.Logger;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;
import com.smart.utils.stats.Analytics;

public class CardHolderBindHelper {
    /**
     * Tag passed to Logger by both ad binders.
     */
    private static String TAG = "CardHolderBindHelper";

    // Notified after an "enable" card has applied its setting.
    public interface ClickCallback {
        /**
         * Receives the clicked item view. Callers may pass a null callback, and every binder
         * checks for null before calling it.
         */
        void onCardClick(View view);
    }

    /**
     * Builds the game card summary: the number of games in GameGuideManager's list, styled with
     * GameNumStyle, followed by the plain summary string. With 3 games, "3" goes in at index 0 and
     * the span covers 0 to 1. The summary text appended after it stays unstyled because the span
     * is exclusive at both ends.
     */
    private static SpannableStringBuilder buildGameCountText(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.GameNumStyle);
        int start = ssb.length();
        ssb.append(String.valueOf(GameGuideManager.getInstance().getGames().size()));
        ssb.setSpan(span, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(context.getString(R.string.card_summary_game));
        return ssb;
    }

    // Returns the holder's view, or null if the holder is not an Appnext ad holder.
    public static View bindAppnextNativeCard(NativeHolder holder, RecyclerView.ViewHolder vh) {
        Logger.log(TAG, "bindAppnextNativeCard()...");
        View view = null;
        // Any other holder type leaves view null, and that null is what the caller gets back.
        if (vh instanceof AppnextAdHolder) {
            AppnextAdHolder holder1 = (AppnextAdHolder) vh;
            NativeAd ad = null;
            // A null NativeHolder, or an ad of another type, leaves ad null. The item view is then
            // returned with its visibility and contents left unchanged.
            if (holder != null && holder.ad instanceof NativeAd) {
                ad = (NativeAd) holder.ad;
            }
            view = holder1.itemView;
            if (ad != null) {
                Logger.log(TAG, "bindAd... show native");
                view.setVisibility(View.VISIBLE);
                Logger.log(TAG, "bindAd... title:" + ad.getAdTitle());
                ad.downloadAndDisplayImage(holder1.icon, ad.getIconURL());
                ad.downloadAndDisplayImage(holder1.imageCover, ad.getWideImageURL());
                holder1.title.setText(ad.getAdTitle());
                // The media cover and rating views are optional in the layout, so each is used
                // only when present. The media view is registered with the ad but kept disabled
                // and hidden, so only the cover image shows.
                if (holder1.mediaCover != null) {
                    ad.setMediaView(holder1.mediaCover);
                    holder1.mediaCover.setEnabled(false);
                    holder1.mediaCover.setVisibility(View.GONE);
                }
                if (holder1.rating != null) {
                    holder1.rating.setText(ad.getStoreRating());
                }
                holder1.detail.setText(ad.getAdDescription());
                // holder cannot be null here, because ad could only have been taken from it.
                // setNativeAdView comes last, after the texts, images and clickables are set.
                holder1.registerClickables(ad, AdUtils.resolvePriority(holder.priority));
                ad.setNativeAdView(holder1.adView);
            }
        }
        return view;
    }

    public static void bindGameCard(HeaderViewHolder holder, final String entryPoint) {
        holder.bind(R.mipmap.ic_card_game, R.color.card_games, R.string.card_title_game, buildGameCountText(holder.itemView.getContext()), R.string.card_btn_play);
        // The whole item view is the click target. The entry point is passed to GSActivity under
        // "entry_point", the same extra key the other launching cards use.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, GSActivity.class);
                intent.putExtra("entry_point", entryPoint);
                context.startActivity(intent);

            }
        });
    }

    public static void bindAppLockCard(AppLockCardHolder holder) {
        holder.bind(R.mipmap.ic_card_applock, R.color.card_app_lock, R.string.card_title_app_lock, R.string.card_summary_app_lock, R.string.card_btn_protect);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("click_app_lock");
                Context context = v.getContext();
                // The lock entry screen depends on the "is_lock" preference. It defaults to true,
                // so with no stored value the click opens LockMasterActivity.
                boolean hidden = PreferenceHelper.getInstance().getBooleanWithDefault("is_lock", true);
                if (hidden) {
                    Intent intent = new Intent(context, LockMasterActivity.class);
                    context.startActivity(intent);
                } else {
                    // In the other case the password screen is started with extras naming the
                    // package and the screen the request comes from.
                    Intent intent = new Intent(context, LockDeleteSelfPasswordActivity.class);
                    intent.putExtra("lock_package_name", "com.smart.lock");
                    intent.putExtra("lock_from", "lock_from_lock_main_activity");
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * A click turns auto boost on every time, through a new AppSettings for the view's context. No
     * screen is started, so the card's owner can react only through the callback.
     */
    public static void bindAutoBoostCard(ActionCardHolder holder, final ClickCallback callback) {
        holder.bind(R.mipmap.ic_card_boost, R.color.card_auto_boost, R.string.card_title_auto_boost, R.string.card_summary_auto_boost, R.string.card_btn_enable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                AppSettings settings = new AppSettings(context);
                settings.setAutoBoostEnabled(true);
                if (callback != null)
                    callback.onCardClick(view);
            }
        });
    }

    public static void bindCpuCoolerCard(ActionCardHolder holder, final String entryPoint) {
        holder.bind(R.mipmap.ic_card_cooler, R.color.card_cooler, R.string.card_title_cpu_cooler, R.string.card_summary_cpu_cooler, R.string.card_btn_check);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(view.getContext(), CActivity.class);
                intent.putExtra("entry_point", entryPoint);
                // SINGLE_TOP makes Android reuse a CActivity that is already at the top of the
                // stack instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                // After the launch the host activity is finished, except when it is HMActivity.
                // That host stays in the back stack, while any other host is replaced by the
                // cooler screen.
                if (context instanceof Activity) {
                    if (!(context instanceof HMActivity)) {
                        ((Activity) view.getContext()).finish();
                    }
                }
            }
        });
    }

    /**
     * Each setting that gets enabled first logs its own analytics event with the entry point.
     */
    public static void bindChargeMasterCard(ActionCardHolder holder, final String entryPoint, final ClickCallback callback) {
        holder.bind(R.mipmap.ic_card_battery, R.color.card_charge_master, R.string.card_title_charge_mater, R.string.card_summary_charge_mater, R.string.card_btn_enable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppSettings settings = new AppSettings(view.getContext());
                // Two independent settings. Screen lock is enabled only where it is offered, and
                // charge monitor only when remote config allows it. Either, both or neither may
                // apply, and the callback runs in every case.
                if (ChargeStateUtils.isChargeLockSupported(view.getContext())) {
                    Analytics.logChargeClick(view.getContext(), entryPoint);
                    settings.setScreenLockEnabled(true);
                }
                if (ConfContainerHolderSingleton.isChargeMonitorFunctionEnable()) {
                    Analytics.logChargeMonitorClick(view.getContext(), entryPoint);
                    settings.setChargeMonitorEnabled(true);
                }
                if (callback != null)
                    callback.onCardClick(view);
            }
        });
    }

    public static void bindNetworkCard(NetworkCardHolder holder) {
        // Both speed texts are read once here and stay on the card until it is bound again.
        String up = NetworkSpeedMonitor.getInstance().getUploadSpeedText();
        String down = NetworkSpeedMonitor.getInstance().getDownloadSpeedText();
        holder.icon.setImageResource(R.mipmap.ic_card_network);
        holder.setHeaderColor(R.color.card_net_master);
        holder.title.setText(R.string.card_title_network);
        holder.actionButton.setText(R.string.card_btn_protect);
        holder.networkUp.setText(up);
        holder.networkDown.setText(down);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Item holds the target package in its label, the referrer source in its key
                // and a display name in its value. openAppOrStore uses the value to build the
                // analytics event name.
                Item item = new Item();
                item.setKey("SmartCleaner");
                item.setValue("WE VPN Master");
                item.setLabel("com.vpnproxy.vpn.free");
                openAppOrStore(v, item, "netInfoCard");

            }
        });
    }

    public static void bindRamCard(ProgressCardHolder holder, final String entryPoint) {

        // Memory figures come from one MemoryScanner snapshot taken at bind time. The bar and the
        // state text are both built from it, so they agree.
        ActivityManager.MemoryInfo memoryInfo = MemoryScanner.INSTANCE.getMemoryInfo();
        final Context context = holder.itemView.getContext();
        holder.setHeaderColor(R.color.card_ram);
        // Only the frame is clickable on progress cards. The listener uses the context captured
        // from the item view at bind time, not the clicked view's context.
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DBActivity.class);
                intent.putExtra("entry_point", entryPoint);
                context.startActivity(intent);
                // Same finish rule as the cooler card: every host activity except HMActivity is
                // closed after DBActivity starts.
                if (context instanceof Activity) {
                    if (!(context instanceof HMActivity)) {
                        ((Activity) context).finish();
                    }
                }
            }
        });
        holder.progressBar.setProgress(MemoryUtils.memoryPercent(memoryInfo));
        holder.title.setText(holder.itemView.getContext().getResources().getString(R.string.card_title_memory));
        holder.cardState.setText(MemoryUtils.formatMemoryUsage(context, memoryInfo));
        holder.cardIcon.setImageResource(R.mipmap.ic_card_mem);
        holder.cardAction.setText(R.string.card_action_mem);
        // The memory-specific progress drawable is set again on every bind.
        holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.mem_custom_progressbar));
    }

    public static void bindNotificationCleanerCard(ActionCardHolder holder, final String entryPoint) {
        holder.bind(R.mipmap.ic_card_notification,
                R.color.card_notification_cleaner,
                R.string.notification_cleaner,
                R.string.notification_card_description,
                R.string.clean_now);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // The click is ignored when the context is null or is an activity that has already
                // been destroyed. isDestroyed exists only from API 17, so below that level, and
                // for contexts that are not activities, the check passes.
                if (context != null && (Build.VERSION.SDK_INT < 17 || !(context instanceof Activity)
                        || !((Activity) context).isDestroyed())) {
                    Analytics.logNotificationClick(context, entryPoint);
                    Intent intent = new Intent();
                    // If notification cleaning is already on, NCActivity opens directly. Otherwise
                    // NCEActivity opens. Both receive the same entry point extra.
                    if (new AppSettings(context).isNotificationClean()) {
                        intent.setClass(context, NCActivity.class);
                        intent.putExtra("entry_point", entryPoint);
                        context.startActivity(intent);
                    } else {
                        intent.setClass(context, NCEActivity.class);
                        intent.putExtra("entry_point", entryPoint);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }


    public static void bindFloatingCard(ActionCardHolder holder, final String entryPoint, final ClickCallback callback) {
        holder.bind(R.mipmap.ic_card_floating, R.color.card_floating, R.string.setting_show_floating, R.string.floating_window_description, R.string.card_btn_enable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Analytics.logFloatingClick(context, entryPoint);
                AppSettings settings = new AppSettings(view.getContext());
                // The setting is written before the permission check, so it is on even while the
                // overlay permission is still missing.
                settings.setFloatingWindowEnabled(true);
                // The settings screen asks for the overlay the window needs, and turns the window
                // off again if it is refused.
                if (PermissionUtils.needsOverlayPermission(context)) {
                    context.startActivity(new Intent(context, SActivity.class));
                }
                // The callback runs whether or not the settings screen was opened.
                if (callback != null)
                    callback.onCardClick(view);
            }
        });
    }


    // Returns the holder's view, or null if the holder is not a Wemob ad holder.
    public static View bindWemobNativeCard(NativeHolder holder, RecyclerView.ViewHolder vh) {
        Logger.log(TAG, "bindWemobNativeCard()...");
        View view = null;
        // Same return rules as the Appnext binder: other holder types give null, and a missing ad
        // returns the view unchanged.
        if (vh instanceof WemobAdHolder) {
            WemobAdHolder holder1 = (WemobAdHolder) vh;
            com.wemob.ads.NativeAd ad = null;
            if (holder != null && holder.ad instanceof com.wemob.ads.NativeAd) {
                ad = (com.wemob.ads.NativeAd) holder.ad;
            }
            view = holder1.itemView;
            if (ad != null) {
                Logger.log(TAG, "bindAd... show native");
                view.setVisibility(View.VISIBLE);
                holder1.title.setText(ad.getAdTitle());
                holder1.subTitle.setText(ad.getAdSubtitle());
                holder1.detail.setText(ad.getAdBody());
                // The button text is always the install string, never text taken from the ad.
                holder1.actionButton.setText(R.string.call_to_action_install);
                holder1.imageCover.setVisibility(View.VISIBLE);
                Context context = view.getContext();
                // Both image loads share one try block, so an exception while parsing or loading
                // the cover also skips the icon. The exception is dropped and binding goes on to
                // click registration.
                try {
                    Glide.with(context).load(Uri.parse(ad.getCoverUrl())).into(holder1.imageCover);
                    Glide.with(context).load(Uri.parse(ad.getIconUrl())).into(holder1.icon);
                } catch (Exception e) {
                }
                holder1.registerClickables(ad, AdUtils.resolvePriority(holder.priority));
                // A show event named "native1" is logged on every bind, so binding the same ad
                // again logs it again.
                Analytics.logNativeShow(view.getContext(), "native1");
            }
        }
        return view;
    }


    public static void bindStorageCard(ProgressCardHolder holder, final String entryPoint) {

        // Available and total bytes are read once. The same pair feeds both the percentage and the
        // usage text.
        long availableSize = StorageStats.INSTANCE.getAvailableBytes();
        long totalSize = StorageStats.INSTANCE.getTotalBytes();
        final Context context = holder.itemView.getContext();
        holder.setHeaderColor(R.color.card_sdcard);
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local variable hides the captured context, so the launch and the finish use
                // the clicked view's context. The captured one serves only the bind-time text and
                // drawable.
                Context context = v.getContext();
                Intent intent = new Intent(context, CJActivity.class);
                intent.putExtra("entry_point", entryPoint);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    if (!(context instanceof HMActivity)) {
                        ((Activity) context).finish();
                    }
                }
            }
        });
        // calcPercent receives the available bytes first and the total second.
        holder.progressBar.setProgress(MemoryUtils.calcPercent(availableSize, totalSize));
        holder.title.setText(holder.itemView.getContext().getResources().getString(R.string.card_title_storage));
        holder.cardState.setText(MemoryUtils.formatUsage(context, availableSize, totalSize));
        holder.cardIcon.setImageResource(R.mipmap.ic_card_storage);
        holder.cardAction.setText(R.string.card_action_storage);
        holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.storage_custom_progressbar));
    }

    /* Opens the app if it is installed, otherwise its store page in the market app or the browser */
    private static void openAppOrStore(View view, Item item, String which) {
        String pkg = item.getLabel();
        // The analytics name starts as which, then "_", then the item's value, and each branch
        // appends its own suffix. For which "netInfoCard" and an installed target, the event is
        // "netInfoCard_<value> Installed_open".
        StringBuffer sb = new StringBuffer(which);
        sb.append("_").append(item.getValue());
        // The target is opened in one of three ways, tried in order: launch the installed app,
        // show its store listing in the market app (package com.android.vending), or show the
        // listing in the browser when that app is absent.
        if (PackageUtils.isInstalled(pkg, view.getContext().getPackageManager())) {
            Analytics.logAppEvent(view.getContext(), sb.append(" Installed_open").toString(), pkg);
            Intent intent = view.getContext().getPackageManager().getLaunchIntentForPackage(pkg);
            // An installed package with no launcher activity gives a null intent, and then nothing
            // opens.
            if (intent != null)
                view.getContext().startActivity(intent);
        } else {
            if (PackageUtils.isInstalled("com.android.vending", view.getContext().getPackageManager())) {
                Analytics.logAppEvent(view.getContext(), sb.append(" market_view").toString(), pkg);
                // The item's key becomes the referrer's utm_source, with the "=" encoded as %3D.
                Uri uri = Uri.parse("market://details?id=" + pkg + "&referrer=utm_source%3D" + item.getKey());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the back stack once it is left.
                // NEW_DOCUMENT together with MULTIPLE_TASK opens it in a task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If no activity handles the market scheme, the same listing is opened as a
                    // web page instead.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg + "&referrer=utm_source%3D" + item.getKey()));
                    view.getContext().startActivity(intent);
                }
            } else {
                Analytics.logAppEvent(view.getContext(), sb.append(" web_view").toString(), pkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg + "&referrer=utm_source%3D" + item.getKey()));
                view.getContext().startActivity(intent);
            }
        }
    }
}
