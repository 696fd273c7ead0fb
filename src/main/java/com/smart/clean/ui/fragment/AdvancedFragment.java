/*
 * Builds the advanced tools screen. onCreateView inflates the layout, attaches each tool row and
 * the game container to onClick, sets the one-time marker labels from AppSettings, and registers
 * with the default EventBus until onDestroyView. onClick maps the clicked view id to an Intent
 * tagged with entry_point "AFragment", or posts an AppLockEvent for the lock row. Games come from
 * GameGuideManager: if its list is already filled they are copied at once, otherwise loadGames is
 * started and the GamesLoadedEvent handler copies them later. loadAppIcons then shows icons for up
 * to the first two games in recentApps.
 */
package com.smart.clean.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
import com.smart.clean.event.AppLockEvent;
import com.smart.clean.event.ColorChangeEvent;
import com.smart.clean.mod.GameGuideManager;
import com.smart.clean.mod.GameGuideManager.GameGuide;
import com.smart.clean.mod.GameGuideManager.GamesLoadedEvent;
import com.smart.clean.ui.act.AMActivity;
import com.smart.clean.ui.act.BMActivity;
import com.smart.clean.ui.act.CActivity;
import com.smart.clean.ui.act.GSActivity;
import com.smart.clean.ui.act.NCActivity;
import com.smart.clean.ui.act.NCEActivity;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvancedFragment extends Fragment implements View.OnClickListener {
    /**
     * The constructor sizes this array at five, but only slots 0 and 1 are assigned in
     * onCreateView and read by loadAppIcons.
     */
    private ImageView[] appIcons;
    private Toolbar toolbar;
    private TextView batteryFlag;
    private TextView notificationFlag;
    private AppSettings settings;
    private LinearLayout gameContainer;
    /**
     * Games copied from GameGuideManager; loadAppIcons draws only the first two entries.
     */
    private List<GameGuide> recentApps;

    public AdvancedFragment() {
        appIcons = new ImageView[5];
        recentApps = new ArrayList<>();
    }

    public static AdvancedFragment newInstance() {
        return new AdvancedFragment();
    }

    /**
     * Walks slots 0 and 1. Slot i shows the icon of game i when recentApps has more than i
     * entries; otherwise it becomes INVISIBLE, so the layout keeps its space. With one game, slot
     * 0 shows it and slot 1 is hidden. Any exception from Uri.parse or Glide for a game is
     * swallowed, which leaves that slot visible without a new image. This must run after
     * onCreateView has assigned both slots.
     */
    void loadAppIcons() {
        for (int i = 0; i < 2; i++) {
            if (i < recentApps.size()) {
                appIcons[i].setVisibility(View.VISIBLE);
                try {
                    Glide.with(getContext()).load(Uri.parse(recentApps.get(i).getIconUrl())).fitCenter()
                            .into(appIcons[i]);
                } catch (Exception ignored) {
                }
            } else {
                appIcons[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        // Returns early when the fragment is detached, because every Intent below needs a Context.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.advanced_cpu_cooler:
                intent.setClass(context, CActivity.class);
                intent.putExtra("entry_point", "AFragment");
                // SINGLE_TOP reuses a CActivity already at the top of the task instead of stacking
                // a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getContext().startActivity(intent);
                break;
            case R.id.advanced_battery_saver:
                // The first tap records the click in AppSettings and hides the marker label at
                // once, and later taps skip this. The notification cleaner row below follows the
                // same pattern.
                if (settings != null && !settings.isFirstClickBatterySaver()) {
                    settings.setFirstClickBatterySaver(true);
                    if (batteryFlag != null) {
                        batteryFlag.setVisibility(View.INVISIBLE);
                    }
                }
                intent.setClass(context, BMActivity.class);
                intent.putExtra("entry_point", "AFragment");
                getContext().startActivity(intent);
                break;
            case R.id.advanced_notification_cleaner:
                if (settings != null && !settings.isFirstClickNotificationCleaner()) {
                    settings.setFirstClickNotificationCleaner(true);
                    if (notificationFlag != null) {
                        notificationFlag.setVisibility(View.INVISIBLE);
                    }
                }
                // Reads a fresh AppSettings instead of the field: NCActivity opens when
                // isNotificationClean is true, NCEActivity otherwise.
                if (new AppSettings(context).isNotificationClean()) {
                    intent.setClass(context, NCActivity.class);
                    intent.putExtra("entry_point", "AFragment");
                    startActivity(intent);
                } else {
                    intent.setClass(context, NCEActivity.class);
                    intent.putExtra("entry_point", "AFragment");
                    startActivity(intent);
                }
                break;
            case R.id.advanced_app_manager:
                intent.setClass(context, AMActivity.class);
                intent.putExtra("entry_point", "AFragment");
                getContext().startActivity(intent);
                break;
            case R.id.advanced_app_lock:
                Analytics.logClick("click_app_lock");
                // Starts no activity here; what happens next is left to subscribers of
                // AppLockEvent.
                EventBus.getDefault().post(new AppLockEvent());
                break;
            case R.id.game_container:
                intent.setClass(context, GSActivity.class);
                intent.putExtra("entry_point", "AFragment");
                v.getContext().startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_advanced, container, false);
        settings = new AppSettings(getActivity().getApplicationContext());

        // Slot 0 is bound to app_icon_2 and slot 1 to app_icon_1, so the first game appears in the
        // view with id app_icon_2.
        appIcons[0] = (ImageView) view.findViewById(R.id.app_icon_2);
        appIcons[1] = (ImageView) view.findViewById(R.id.app_icon_1);
        gameContainer = (LinearLayout) view.findViewById(R.id.game_container);
        gameContainer.setOnClickListener(this);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.setting_cate_advanced);
        }
        View cpuCooler = view.findViewById(R.id.advanced_cpu_cooler);
        View batterySaver = view.findViewById(R.id.advanced_battery_saver);
        View notificationCleaner = view.findViewById(R.id.advanced_notification_cleaner);
        View appManager = view.findViewById(R.id.advanced_app_manager);
        View app_lock = view.findViewById(R.id.advanced_app_lock);
        batteryFlag = (TextView) view.findViewById(R.id.advanced_battery_flag);
        notificationFlag = (TextView) view.findViewById(R.id.advanced_notification_flag);

        // The battery saver row shows only on API 23 (M) and below. On newer releases it is GONE
        // and cannot be tapped, even though its listener is still set.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            batterySaver.setVisibility(View.VISIBLE);
        } else {
            batterySaver.setVisibility(View.GONE);
        }

        // The marker stays VISIBLE until onClick records the first tap.
        if (!settings.isFirstClickBatterySaver()) {
            batteryFlag.setVisibility(View.VISIBLE);
        } else {
            batteryFlag.setVisibility(View.INVISIBLE);
        }

        if (!settings.isFirstClickNotificationCleaner()) {
            notificationFlag.setVisibility(View.VISIBLE);
        } else {
            notificationFlag.setVisibility(View.INVISIBLE);
        }

        cpuCooler.setOnClickListener(this);
        batterySaver.setOnClickListener(this);
        // initNotificationClean decides whether the notification cleaner row is shown at all; the
        // listener is attached either way.
        if (settings.initNotificationClean()) {
            notificationCleaner.setVisibility(View.VISIBLE);
        } else {
            notificationCleaner.setVisibility(View.GONE);
        }
        notificationCleaner.setOnClickListener(this);
        appManager.setOnClickListener(this);
        app_lock.setOnClickListener(this);

        // Registration comes before loadGames below so that the GamesLoadedEvent from that load
        // can reach this fragment. onDestroyView undoes it.
        EventBus.getDefault().register(this);
        // When games are already cached, the list is replaced and the icons are drawn now.
        // Otherwise the container keeps its layout visibility until the loaded event arrives.
        if (GameGuideManager.getInstance().getGames().size() > 0) {
            recentApps.clear();
            recentApps.addAll(GameGuideManager.getInstance().getGames());
            gameContainer.setVisibility(View.VISIBLE);
            loadAppIcons();
        } else {
            GameGuideManager.getInstance().loadGames(getContext());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events stop arriving once the views are
        // gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ColorChangeEvent colorChangeEvent) {
        // The null check covers a layout without a toolbar as well as an event that arrives before
        // onCreateView.
        if (toolbar != null) {
            int color = colorChangeEvent.color;
            toolbar.setBackgroundColor(color);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GamesLoadedEvent event) {
        Logger.log("AFragment", "onEvent gameLoaded");
        // Adds the manager's current games to recentApps, shows the container and redraws the
        // first two icons.
        recentApps.addAll(GameGuideManager.getInstance().getGames());
        gameContainer.setVisibility(View.VISIBLE);
        loadAppIcons();
    }
}
