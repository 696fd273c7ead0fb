/*
 * Shows the app's settings screen from the "settings" shared preferences file, keeps its switches
 * in step with AppSettings, and turns preference changes into analytics calls, event-bus posts,
 * launcher shortcut broadcasts and permission requests. Turning on the floating window or its
 * home-screen-only option can start a chain: the overlay page opens when the device needs it, an
 * AppOpsManager watcher sees the grant and calls handleFloatingEvent, and that method brings this
 * screen back and, if usage access is still missing, opens the usage-access page in the same way.
 * Results from both system pages return through onActivityResult, which keeps or clears the
 * home-screen-only option and its switch. The change listener is registered only between onResume
 * and onPause, and op watchers are stopped when a new request starts or in onDestroy.
 */
package com.smart.clean.ui.fragment;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Toast;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.event.NotificationSettingEvent;
import com.smart.clean.event.TempUnitChangedEvent;
import com.smart.clean.ui.act.AIActivity;
import com.smart.clean.ui.act.NCActivity;
import com.smart.clean.ui.act.NCEActivity;
import com.smart.clean.ui.act.OTBActivity;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.ChargeStateUtils;
import com.smart.clean.ui.util.PermissionUtils;
import com.smart.utils.log.Logger;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;
import com.smart.utils.remoteconf.config.FloatingWindowConfigure;
import com.smart.utils.stats.Analytics;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created in onCreatePreferences and read by the op callbacks, onActivityResult and the change
     * handler; onResume builds its own local instance instead of using this field.
     */
    private AppSettings settings;

    /**
     * Request codes given to startActivityForResult so that onActivityResult can tell a return
     * from the usage-access page apart from a return from the overlay page; the two must differ.
     */
    private static int REQUEST_CODE_USAGE = 0x65;
    private static int REQUEST_CODE_OVERLAY = 0x66;

    /**
     * Each request resets its flag to false, and its watcher sets the flag before calling
     * handleFloatingEvent, so repeated op callbacks for the same grant do not bring the screen
     * back or open a page twice.
     */
    private boolean overlayHandled = false;
    private boolean usageHandled = false;
    /**
     * The watchers now registered with AppOpsManager, kept so that a new request can stop the old
     * one first and onDestroy can stop both.
     */
    private AppOpsManager.OnOpChangedListener usageOpListener;
    private AppOpsManager.OnOpChangedListener overlayOpListener;

    /**
     * Reused by showToast, so a second message replaces the text of the toast already shown
     * instead of queuing another one.
     */
    private android.widget.Toast toast;
    /**
     * Bound to the looper of the thread that creates the fragment. Message 0 is sent 500 ms after
     * the usage-access page opens, so the guide is shown over that page; the null check skips it
     * once the fragment is detached.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (getActivity() != null) {
                    PermissionUtils.showPermissionGuide(getActivity().getApplicationContext(), getString(R.string.al_data_usage_guide_msg, getString(R.string.app_name)));
                }
            }
        }
    };

    /**
     * Where the window needs it (MIUI, API 26 on), overlay permission is requested first, and its
     * listener then chains into the usage request. Elsewhere, from Lollipop on, only usage access
     * is needed. Below Lollipop nothing is requested and the enable is only logged.
     */
    private void requestFloatingPermission() {
        Logger.log("MySettingFragment","doFloatingPermissionRequest");
        if (PermissionUtils.needsOverlayPermission(getActivity())) {
            requestOverlayPermission();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!PermissionUtils.hasUsageStatsPermission(getActivity())) {
                requestUsagePermission();
            } else {
                // status change enable floating window
                Analytics.logFloatingWindowEnable(getActivity(), "setting_only_desktop");
            }
        } else {
            // status change enable floating window
            Analytics.logFloatingWindowEnable(getActivity(), "setting_only_desktop");
        }
    }

    private void showToast(int res) {
        if (toast == null) {
            // The application context is used, so the cached toast does not hold on to the
            // activity.
            toast = android.widget.Toast.makeText(getContext().getApplicationContext(), res, android.widget.Toast.LENGTH_SHORT);
        } else {
            toast.setText(res);
        }
        toast.show();
    }

    private void requestOverlayPermission() {
        // AppOpsManager exists only from KitKat on, so on older releases no watcher is set and no
        // page is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            overlayHandled = false;
            final AppOpsManager appOpsManager = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
            // Stops any watcher left from an earlier request, so only one callback reacts to this
            // grant.
            if (overlayOpListener != null) {
                appOpsManager.stopWatchingMode(overlayOpListener);
            }
            // Registered before the settings page opens, so a grant made on that page is seen
            // while the user is still there. On its first call the callback unregisters itself,
            // whatever the new mode is, and then acts only if the overlay op is allowed.
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getActivity().getApplicationContext().getPackageName(), overlayOpListener = new AppOpsManager.OnOpChangedListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onOpChanged(String op, String packageName) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        appOpsManager.stopWatchingMode(this);
                    }
                    if (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED) {
                        // With usage access still missing for the home-screen-only option, usage=false
                        // makes handleFloatingEvent go on to request it after bringing this screen back.
                        if (settings.isFloatingOnlyHome() && !PermissionUtils.hasUsageStatsPermission(getActivity()) && !overlayHandled) {
                            overlayHandled = true;
                            Logger.log("MySettingFragment","overlays grant------>post event request usage permission");
                            handleFloatingEvent(true,true,false,"Setting");
                        } else if (!overlayHandled) {
                            // status change enable floating window
                            overlayHandled = true;
                            Logger.log("MySettingFragment","overlays grant------>post event enable");
                            // usage=true tells handleFloatingEvent to bring this screen back and
                            // ask for nothing more.
                            handleFloatingEvent(true,true,true,"Setting");
                        }
                    }
                }
            });
            // The package: URI opens the overlay page for this app alone.
            startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())), REQUEST_CODE_OVERLAY);
        }
    }

    private void requestUsagePermission() {
        Logger.log("MySettingFragment","requestUsagePermission------>");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            usageHandled = false;
            final AppOpsManager appOpsManager = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
            if (usageOpListener != null) {
                appOpsManager.stopWatchingMode(usageOpListener);
            }
            // Read once here, so the check inside the callback does not call getActivity(), which
            // returns null after the fragment is detached.
            final String ownPackage = getActivity().getPackageName();
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, getActivity().getApplicationContext().getPackageName(), usageOpListener = new AppOpsManager.OnOpChangedListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onOpChanged(String op, String packageName) {
                    // Checks this app's own package rather than the callback's packageName. It
                    // keeps watching until the op is allowed, a new request replaces it, or the
                    // fragment is destroyed.
                    if (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ownPackage) == AppOpsManager.MODE_ALLOWED) {
                        appOpsManager.stopWatchingMode(this);
                        if (!usageHandled) {
                            usageHandled = true;
                            // status change enable floating window
                            handleFloatingEvent(true, true, true, "Setting");
                        }
                    }
                }
            });
            // CLEAR_TOP is added to the intent, and REQUEST_CODE_USAGE routes the return to
            // onActivityResult.
            Intent usageAccessSettingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            usageAccessSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(usageAccessSettingsIntent, REQUEST_CODE_USAGE);
            // A pending guide message is removed first, so opening the page twice in quick
            // succession shows the guide once, 500 ms after the last opening.
            if (handler != null) {
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                handler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    /**
     * Called by the op watchers after a grant. With enable and fromSettingFragment both true, it
     * starts the host activity's own class again with CLEAR_TOP, which brings the user from the
     * system page back to this screen; usage=false then opens the usage-access page. Example:
     * overlay granted, home-only on, no usage access gives (true, true, false), so the screen
     * comes back and the usage page opens. With enable false it does nothing.
     */
    public void handleFloatingEvent(boolean fromSettingFragment,boolean enable,boolean usage,String mode){
        Logger.log("MySettingFragment","on event floating display enable "+enable+"   usage:"+usage);
        if (enable) {
            if (fromSettingFragment){
                Intent intent = new Intent(getActivity(), getActivity().getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            if (!usage){
                requestUsagePermission();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("MySettingFragment","onActivityResult---"+requestCode);
        // resultCode and data are not read; the outcome is decided by checking the permission
        // again on return.
        if (requestCode == REQUEST_CODE_USAGE) {
            if (PermissionUtils.hasUsageStatsPermission(getActivity())) {
                Logger.log("MySettingFragment","onActivityResult----usage permission grant");
                // status change enable floating window
                Analytics.logFloatingWindowEnable(getActivity(), "setting_only_desktop");
                if (settings != null){
                    settings.setFloatingOnlyHome(true);
                }
            } else {
                Logger.log("MySettingFragment","onActivityResult----usage permission deny");
                // status change disable floating window
                if (settings != null){
                    settings.setFloatingOnlyHome(false);
                }
                // Unchecking the switch keeps the screen in line with the option cleared just
                // above; the key must match the one in R.xml.settings or the cast target is null.
                SwitchPreferenceCompat floating = (SwitchPreferenceCompat)getPreferenceManager().findPreference("enable_floating_only_home");
                floating.setChecked(false);
                showToast(R.string.permission_reminder_deny);
            }
        } else if (requestCode == REQUEST_CODE_OVERLAY) {
            // Overlay results are handled where the window needs the overlay permission (MIUI, API
            // 26 on), the only places where it is asked for. A refusal turns the window off.
            if (PermissionUtils.isMiuiRom() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (PermissionUtils.canDrawOverlayViews(getActivity())) {
                    // The home-screen-only option is kept only when usage access is already
                    // granted and the option is on, so this branch writes the value it already
                    // holds; a missing usage grant is only logged.
                    if (PermissionUtils.hasUsageStatsPermission(getActivity()) && settings != null && settings.isFloatingOnlyHome()) {
                        settings.setFloatingOnlyHome(true);
                    } else {
                        Logger.log("MySettingFragment","onActivityResult----overlay display grant back but usage disable");
                    }
                } else {
                    Logger.log("MySettingFragment","onActivityResult----overlay display cancel");
                    if (settings != null){
                        settings.setFloatingOnlyHome(false);
                    }
                    SwitchPreferenceCompat floating = (SwitchPreferenceCompat)getPreferenceManager().findPreference("enable_floating_only_home");
                    floating.setChecked(false);
                    ((SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_floating_window")).setChecked(false);
                    showToast(R.string.permission_reminder_deny);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Points the manager at the "settings" file before the XML is inflated, so the switches
        // read and write there and the listener added in onResume watches the same file.
        getPreferenceManager().setSharedPreferencesName("settings");
        addPreferencesFromResource(R.xml.settings);
        settings = new AppSettings(getActivity());
        //hide floating window
        boolean showFloating = FloatingWindowConfigure.enableFloatingWindow();
        Logger.log("MySettingFragment","showFloating:"+showFloating);
        getPreferenceManager().findPreference("enable_floating_window").setVisible(showFloating);
        getPreferenceManager().findPreference("enable_floating_only_home").setVisible(showFloating);
        boolean showSmart = ChargeStateUtils.isChargeLockSupported(getContext());
        Logger.log("MySettingFragment","showSmartLock:"+showSmart);
        getPreferenceManager().findPreference("enable_screen_lock").setVisible(showSmart);
        boolean showChargeMonitor =  ConfContainerHolderSingleton.isChargeMonitorFunctionEnable();
        Logger.log("MySettingFragment","showChargeMonitor:"+showChargeMonitor);
        getPreferenceManager().findPreference("enable_charge_monitor").setVisible(showChargeMonitor);

        // The notification cleaner row is shown only above KitKat and only when
        // initNotificationClean returns true; every other case hides it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            boolean isAccessibility = new AppSettings(getActivity()).initNotificationClean();
            if (isAccessibility) {
                getPreferenceManager().findPreference("key_notification_cleaner").setVisible(true);
            } else {
                getPreferenceManager().findPreference("key_notification_cleaner").setVisible(false);
            }
        } else {
            getPreferenceManager().findPreference("key_notification_cleaner").setVisible(false);
        }
    }


    /**
     * Both overrides ignore the value passed in, so the list always gets a transparent divider of
     * height 0, whatever the library or a caller asks for.
     */
    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setDividerHeight(int height) {
        super.setDividerHeight(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both watchers are stopped so that a grant made after the screen is gone cannot call back
        // into a destroyed fragment; the fields are cleared afterwards.
        if (usageOpListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(usageOpListener);
            usageOpListener = null;
        }
        if (overlayOpListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(overlayOpListener);
            overlayOpListener = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration at the end of onResume, so preference changes are acted on
        // only while this screen is in the foreground, including while a system permission page is
        // on top.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Only the about row and the notification cleaner row are handled here; every other row,
        // the switches included, falls through to the default handling.
        String key = preference.getKey();
        if (key != null) {
            if (key.equals("key_about_us")) {
                startActivity(new Intent(getActivity(), AIActivity.class));
                return true;
            }
            //start notification cleaner page.
            if (key.equals("key_notification_cleaner")) {
                // The screen opened depends on whether notification cleaning is already on:
                // NCActivity when it is and NCEActivity otherwise, and both receive the same
                // entry_point extra.
                if (new AppSettings(getContext()).isNotificationClean()) {
                    Intent mIntent = new Intent(getActivity(), NCActivity.class);
                    mIntent.putExtra("entry_point", "MySettingFragment");
                    startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(getActivity(), NCEActivity.class);
                    mIntent.putExtra("entry_point", "MySettingFragment");
                    startActivity(mIntent);
                }
                return true;
            }
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A local instance that hides the field, so nothing in this method changes the field's
        // object.
        AppSettings settings = new AppSettings(getActivity());
        if (settings != null) {
            // Home-screen-only needs usage access and, under the ROM check, the overlay too; if
            // either is missing when the user returns, the option is cleared before the switches
            // are refreshed. Example: window on and usage access revoked in system settings, so
            // the option becomes false and its switch shows off below.
            if (settings.isFloatingWindowEnabled() && (!PermissionUtils.hasUsageStatsPermission(getContext())
                    || (PermissionUtils.isMiuiRom() && !PermissionUtils.canDrawOverlayViews(getContext())))) {
                settings.setFloatingOnlyHome(false);
            }
            // A window that is on without the overlay it needs, such as one turned on from a home
            // card, asks for it here.
            if (settings.isFloatingWindowEnabled() && PermissionUtils.needsOverlayPermission(getContext())) {
                requestOverlayPermission();
            }
            // The switches are set before the listener is registered at the end, so these
            // setChecked calls do not reach onSharedPreferenceChanged.
            SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_floating_window");
            switchPreferenceCompat.setChecked(settings.isFloatingWindowEnabled());

            switchPreferenceCompat = (SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_floating_only_home");
            switchPreferenceCompat.setChecked(settings.isFloatingOnlyHome());

            switchPreferenceCompat = (SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_notification");
            switchPreferenceCompat.setChecked(settings.isNotificationEnabled());

            switchPreferenceCompat = (SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_screen_lock");
            switchPreferenceCompat.setChecked(settings.isScreenLockEnabled());

            switchPreferenceCompat = (SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_charge_monitor");
            switchPreferenceCompat.setChecked(settings.isChargeMonitorEnabled());

            switchPreferenceCompat = (SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_auto_boost");
            switchPreferenceCompat.setChecked(settings.isAutoBoostEnabled());


            switchPreferenceCompat = (SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_boost_charge");
            switchPreferenceCompat.setChecked(settings.isBoostChargeEnabled());
        }

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the keys below are acted on and any other key is ignored; the getBoolean defaults,
        // true for notification and boost charge and false for the rest, apply only when the key
        // has been removed.
        if (key.equals("enable_notification")) {
            boolean gmail = sharedPreferences.getBoolean(key, true);
            NotificationSettingEvent event = new NotificationSettingEvent();
            // No fields are set on the event here, so only the fact of the change is posted; the
            // new value is used only to choose the analytics label.
            EventBus.getDefault().post(event);
            if (gmail) {
                Analytics.logNotificationSetting("Setting_Enable");
            } else {
                Analytics.logNotificationSetting("Setting_Disable");
            }
        } else if (key.equals("enable_screen_lock")) {
            boolean Lock = sharedPreferences.getBoolean(key, false);
            if (Lock) {
                Analytics.logScreenLockEnable(getContext(), "Setting");
            } else {
                Analytics.logScreenLockDisable(getContext(), "Setting");
            }
        } else if (key.equals("enable_charge_monitor")) {
            boolean chargemonitor = sharedPreferences.getBoolean(key, false);
            if (chargemonitor) {
                Analytics.logChargeMonitorEnable(getContext(), "Setting");
            } else {
                Analytics.logChargeMonitorDisable(getContext(), "Setting");
            }
        } else if (key.equals("enable_auto_boost")) {
            boolean auto_boost = sharedPreferences.getBoolean(key, false);
            if (auto_boost) {
                Analytics.logAutoBoostEnable(getContext(), "Setting");
            } else {
                Analytics.logAutoBoostDisable(getContext(), "Setting");
            }
        } else if (key.equals("enable_floating_window")) {
            boolean floatingWindow = sharedPreferences.getBoolean(key, false);
            if (floatingWindow) {
                // status change enable floating window
                Analytics.logFloatingWindowEnable(getActivity(), "Setting");
                Logger.log("MySettingFragment","FLOATING ENABLE");
                // The home-screen-only option asks for the overlay itself, before it turns this on.
                if (!settings.isFloatingOnlyHome() && PermissionUtils.needsOverlayPermission(getActivity())) {
                    requestOverlayPermission();
                }
            } else {
                // status change disable floating window
                Logger.log("MySettingFragment","FLOATING DISABLE");
                Analytics.logFloatingWindowDisable(getActivity(), "Setting");
                // Turning the main window off also clears the home-screen-only option, both in
                // settings and on its switch, so that option is never left on without the main
                // one.
                if (settings.isFloatingOnlyHome()) {
                    settings.setFloatingOnlyHome(false);
                    SwitchPreferenceCompat floating = (SwitchPreferenceCompat)getPreferenceManager().findPreference("enable_floating_only_home");
                    floating.setChecked(false);
                }

            }
        } else if (key.equals("enable_floating_only_home")) {
            boolean floatingWindow = sharedPreferences.getBoolean(key, false);
            if (floatingWindow) {
                Logger.log("MySettingFragment","FLOATING ONLY IN HOME ENABLE");
                // status change enable floating window
                requestFloatingPermission();

                // Turning on home-screen-only also turns on the main window switch. The page
                // opened by the request just above comes up only after this handler returns, and
                // setChecked on a persistent switch writes enable_floating_window, which runs this
                // handler again for that key.
                if (!settings.isFloatingWindowEnabled()){
                    settings.setFloatingWindowEnabled(true);
                    SwitchPreferenceCompat wind = (SwitchPreferenceCompat)getPreferenceManager().findPreference("enable_floating_window");
                    wind.setChecked(true);
                }
            } else {
                Logger.log("MySettingFragment","FLOATING ONLY IN HOME DISABLE");
            }
        } else if (key.equals("enable_boost_charge")) {
            boolean enable = sharedPreferences.getBoolean(key, true);
            if (enable) {
                //add boost charge shortcut.
                Intent shortcutwifi = new Intent(getContext(), OTBActivity.class);
                shortcutwifi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutwifi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutwifi.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                shortcutwifi.setAction(Intent.ACTION_VIEW);
                Intent shortcut = new Intent();
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutwifi);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getContext().getResources().getString(R.string.shortcut_name));
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getContext(), R.mipmap.ic_shortcut));
                shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                shortcut.putExtra("duplicate", false);
                getContext().sendBroadcast(shortcut);
            } else {
                //delete boost charge shortcut.
                Intent shortcutwifi = new Intent(getContext(), OTBActivity.class);
                shortcutwifi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutwifi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutwifi.setAction(Intent.ACTION_VIEW);
                Intent shortcut = new Intent();
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutwifi);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getContext().getResources().getString(R.string.shortcut_name));
                // Removal is asked for with the target intent and the name; no icon is sent.
                shortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                shortcut.putExtra("duplicate", false);
                getContext().sendBroadcast(shortcut);
            }
        }else if (key.equals("temp_unit")){
           // Only the fact of a change is posted, with no unit value put on the event.
           EventBus.getDefault().post(new TempUnitChangedEvent());
        }
    }
}
