/*
 * Guide screen that leads the user to grant notification-listener access and then moves on to
 * HMActivity. It shares the access check of the enable screen: a click either saves the preference
 * and leaves, or opens the system listener settings with request code 4660 and rechecks in
 * onActivityResult when that screen returns. Back does nothing here, so the user leaves only by
 * granting access or by the close button, which goes to HMActivity without an entry-point extra.
 * NotificationCleanService is started on each creation.
 */
package com.smart.clean.ui.act;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.svc.NotificationCleanService;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

public class NCGActivity extends BActivity {

    private AppSettings prefs;

    /**
     * Logs the request and opens the system notification-access screen; request code 4660 routes
     * its return to onActivityResult.
     */
    private void openNotificationAccessSettings() {
        Analytics.trackPermissionRequest(this, "NCGActivity");
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivityForResult(intent, 4660);
    }

    /**
     * Returns true when any component in the colon-separated enabled-listeners setting belongs to
     * this app's package; a null or empty setting yields false.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void startCleanService() {
        Intent intent = new Intent(this, NotificationCleanService.class);
        startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; only a fresh read of the setting decides whether to
        // continue, so the screen stays open if access is still off.
        if (requestCode == 4660) {
            if (isNotificationListenerEnabled()) {
                AppSettings prefs = new AppSettings(this);
                prefs.setNotificationClean(true);
                Analytics.trackNotificationCleanEnabled(NCGActivity.this, "NCGActivity");
                Analytics.trackPermissionGranted(NCGActivity.this, "NCGActivity");
                Intent intent = new Intent(this, HMActivity.class);
                // The entry-point extra tells HMActivity that it was reached from this guide after
                // access was granted.
                intent.putExtra("entry_point", "NCGActivity");
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is disabled on this guide screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_noti_clean_guide);
        // Reported once per creation, including re-creation after configuration changes.
        Analytics.trackGuideShown(this);
        prefs = new AppSettings(this);
        Button turnOnButton = findViewById(R.id.enable_button);
        turnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the setting a second time below; each call reads the current value.
                if (isNotificationListenerEnabled()) {
                    prefs.setNotificationClean(true);
                }
                Analytics.trackEnableClick(NCGActivity.this, "NCGActivity");
                boolean av = isNotificationListenerEnabled();
                if (av) {
                    Analytics.trackNotificationCleanEnabled(NCGActivity.this, "NCGActivity");
                    Logger.debug("TRACE", "get the permission.......");
                    AppSettings prefs = new AppSettings(NCGActivity.this);
                    prefs.setNotificationClean(true);
                    final Intent intent = new Intent(NCGActivity.this, HMActivity.class);
                    intent.putExtra("entry_point", "NCGActivity");
                    startActivity(intent);
                    finish();
                } else {
                    Logger.debug("TRACE", "no permission.......");
                    openNotificationAccessSettings();
                    // Message 3 is de-duplicated and posted 500 ms after the settings screen is
                    // launched; what it triggers is handled by the base class handler.
                    if (handler != null) {
                        if (handler.hasMessages(3)) {
                            handler.removeMessages(3);
                        }
                        handler.sendEmptyMessageDelayed(3, 500);
                    }
                }
            }
        });
        View closeView = findViewById(R.id.close_btn);
        // Leaving through close skips the grant and opens HMActivity without the entry-point
        // extra.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackButtonClick(NCGActivity.this, "close_btn");
                startActivity(new Intent(NCGActivity.this, HMActivity.class));
                finish();
            }
        });
        // Started whether or not access has been granted.
        startCleanService();
    }
}
