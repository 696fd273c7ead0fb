/*
 * Screen that asks the user to grant this app notification-listener access so notification
 * cleaning can be switched on. onCreate records the entry point, starts NotificationCleanService
 * and wires the enable button. A click checks access by reading the secure setting that lists
 * enabled listeners. If access is present it saves the preference and moves to NCActivity;
 * otherwise it opens the system listener settings with request code 4660. When that screen
 * returns, onActivityResult repeats the check and, if access is now present, takes the same path
 * to NCActivity.
 */
package com.smart.clean.ui.act;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.svc.NotificationCleanService;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

public class NCEActivity extends BActivity {

    private AppSettings prefs;

    /**
     * Logs the request, then opens the system notification-access screen for a result;
     * onActivityResult matches request code 4660 to recheck access on return.
     */
    private void openNotificationAccessSettings() {
        Analytics.trackPermissionRequest(NCEActivity.this, "NCEActivity");
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivityForResult(intent, 4660);
    }

    private boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        // The setting holds enabled listener components joined by colons, e.g.
        // "pkg.a/.SvcA:pkg.b/.SvcB". A null or empty value means no listeners and yields false,
        // and entries that fail to parse are skipped.
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    // Only the package is compared, so any component of this app being enabled
                    // counts as granted.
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
        // resultCode is not used; access is judged by rereading the setting, so returning with
        // access still off leaves this screen open.
        if (requestCode == 4660) {
            if (isNotificationListenerEnabled()) {
                if (prefs != null) {
                    prefs.setNotificationClean(true);
                }
                Analytics.trackNotificationCleanEnabled(NCEActivity.this, "NCEActivity");
                Analytics.trackPermissionGranted(NCEActivity.this, "NCEActivity");
                Intent intent = new Intent(NCEActivity.this, NCActivity.class);
                intent.putExtra("entry_point", "notification_clean_prompt");
                startActivity(intent);
                // Finishing removes this prompt from the back stack once access is granted.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_noti_clean_enable);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.trackEntryPoint(NCEActivity.this, entryPoint);
        }
        // Created before the click listener is attached, so the null checks in both grant paths
        // pass after onCreate.
        prefs = new AppSettings(this);
        Button turnOnButton = findViewById(R.id.enable_button);
        turnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEnableClick(NCEActivity.this, "NCEActivity");
                boolean av = isNotificationListenerEnabled();
                if (av) {
                    if (prefs != null) {
                        prefs.setNotificationClean(true);
                    }
                    Analytics.trackNotificationCleanEnabled(NCEActivity.this, "NCEActivity");
                    Logger.debug("TRACE", "get the permission.......");
                    final Intent intent = new Intent(NCEActivity.this, NCActivity.class);
                    intent.putExtra("entry_point", "notification_clean_prompt");
                    startActivity(intent);
                    finish();
                } else {
                    Logger.debug("TRACE", "no permission.......");
                    openNotificationAccessSettings();
                    // Any pending message 3 on the base class handler is removed before a new one
                    // is posted 500 ms later, so repeated clicks leave at most one queued.
                    if (handler != null) {
                        if (handler.hasMessages(3)) {
                            handler.removeMessages(3);
                        }
                        handler.sendEmptyMessageDelayed(3, 500);
                    }
                }
            }
        });
        // Runs on every creation, whether or not access has been granted yet.
        startCleanService();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen, like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
