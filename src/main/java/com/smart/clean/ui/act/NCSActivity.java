/*
 * Settings screen for notification cleaning: a switch turns the feature on or off and a list shows
 * installed apps that the cleaner can act on. onCreate reads the saved flag, sets the switch and
 * status text, then attaches the listener. It builds the list with WhiteAppsAdapter and starts
 * AppLoadTask. The task runs off the main thread, drops apps whose package info or icon cannot be
 * loaded, marks system apps and counts those flagged white. It stores that count under
 * "lock_faviter_num" and hands the filtered list to the adapter on the main thread. The list is
 * shown only while the feature is on.
 */
package com.smart.clean.ui.act;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.notification.AppInfoManager;
import com.smart.clean.mod.notification.NotificationModel;
import com.smart.clean.mod.notification.SCNotificationAppInfo;
import com.smart.clean.ui.adapter.WhiteAppsAdapter;
import com.smart.lock.app.helper.PreferenceHelper;
import com.smart.utils.stats.Analytics;

import java.util.Iterator;
import java.util.List;

public class NCSActivity extends BActivity {

    /**
     * Used by AppLoadTask on its worker thread to resolve package info and icons.
     */
    private PackageManager packageManager;
    private AppInfoManager appInfoLoader;

    private com.smart.clean.ui.settings.AppSettings prefs;
    private RecyclerView recyclerView;
    private WhiteAppsAdapter adapter;
    private TextView statusText;

    private AppLoadTask loadTask;

    /**
     * Keeps the status label and the app list in step: the list is shown only when the feature is
     * on and removed from layout when off.
     */
    private void updateStatus(boolean enabled) {
        if (enabled) {
            statusText.setText("ON");
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            statusText.setText("OFF");
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The thread pool executor lets this task run alongside other AsyncTasks instead of waiting in
     * the default serial queue.
     */
    private void loadApps() {
        loadTask = new AppLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Reuses an existing adapter so a repeated call does not drop apps already set on it.
        if (adapter == null) {
            adapter = new WhiteAppsAdapter(this);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_noti_clean_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_notification_clean);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        packageManager = getPackageManager();
        appInfoLoader = new AppInfoManager(this);
        prefs = new com.smart.clean.ui.settings.AppSettings(this);

        recyclerView = findViewById(R.id.recycler_view);
        statusText = findViewById(R.id.notification_enable_text);

        final SwitchCompat nSwitch = findViewById(R.id.notification_toggle);
        // The switch is set before its listener is attached, so restoring the saved state does not
        // rewrite the preference or log an analytics event.
        if (prefs.isNotificationClean()) {
            nSwitch.setChecked(true);
            updateStatus(true);
        } else {
            nSwitch.setChecked(false);
            updateStatus(false);
        }
        nSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefs.setNotificationClean(true);
                    updateStatus(true);
                    // Turning on reloads notifications through the shared NotificationModel.
                    NotificationModel.getInstance(NCSActivity.this).loadNotifications();
                    Analytics.trackNotificationCleanEnabled(NCSActivity.this, "NCSActivity");
                } else {
                    prefs.setNotificationClean(false);
                    updateStatus(false);
                    // Turning off also removes this app's notification with id 4140 from the
                    // status bar.
                    NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nManager.cancel(4140);
                    Analytics.trackNotificationCleanDisabled(NCSActivity.this, "NCSActivity");
                }
            }
        });
        setupRecycler();
        loadApps();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filters and annotates the app list in doInBackground, then passes it to the adapter in
     * onPostExecute on the main thread.
     */
    private class AppLoadTask extends AsyncTask<Void, Void, List<SCNotificationAppInfo>> {

        @Override
        protected List<SCNotificationAppInfo> doInBackground(Void... params) {
            return loadAppInfos(params);
        }

        @Override
        protected void onPostExecute(List<SCNotificationAppInfo> appsInfos) {
            showAppInfos(appsInfos);
        }

        /**
         * Removes apps in place through the iterator, so the returned list holds only apps that
         * resolved with an icon. Example: four apps where one package is not installed and one of
         * the rest is white gives a list of three and a stored count of one.
         */
        protected List<SCNotificationAppInfo> loadAppInfos(Void... params) {
            final List<SCNotificationAppInfo> allAppInfos = appInfoLoader.getAllAppInfos();

            Iterator<SCNotificationAppInfo> each_app = allAppInfos.iterator();

            int number = 0;
            while (each_app.hasNext()) {
                SCNotificationAppInfo appInfo = each_app.next();
                ApplicationInfo appltoo;
                try {
                    // GET_UNINSTALLED_PACKAGES also resolves packages that were uninstalled but
                    // kept their data.
                    appltoo = packageManager.getApplicationInfo(appInfo.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                    if (appltoo != null) {
                        Drawable icon = packageManager.getApplicationIcon(appltoo);
                        if (icon != null) {
                            appInfo.setAppInfo(appltoo);
                            // The FLAG_SYSTEM bit marks preinstalled system apps.
                            if ((appltoo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                appInfo.setSysApp(true);
                            } else {
                                appInfo.setSysApp(false);
                            }
                            if (appInfo.isWhite()) {
                                number++;
                            }
                        } else {
                            each_app.remove();
                        }
                    } else {
                        each_app.remove();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    each_app.remove();
                }
            }

            // The count covers only apps kept in the list, after unresolved ones were removed.
            PreferenceHelper.getInstance().putInt("lock_faviter_num", number);

            return allAppInfos;
        }

        /**
         * Called from onPostExecute on the main thread; the adapter was created in setupRecycler
         * before the task started.
         */
        protected void showAppInfos(List<SCNotificationAppInfo> appInfos) {
            super.onPostExecute(appInfos);
            adapter.setApps(appInfos);
        }
    }
}
