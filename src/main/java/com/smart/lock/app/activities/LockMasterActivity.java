/*
 * Runs app lock's first-run setup and its app list in one screen. initData picks the mode. While
 * needsNewPattern holds, the pattern view collects a first drawing and a matching second one,
 * which is saved through GestureKeyStore and clears "is_lock". Otherwise, and right after saving,
 * showApps hides the pattern view and fills the list. Finishing setup or locking an app asks for
 * usage access when it is missing. needsNewPattern is protected so a subclass can force the
 * pattern step.
 */
package com.smart.lock.app.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.clean.events.RefreshEvent;
import com.smart.clean.ui.util.PackageUtils;
import com.smart.clean.ui.util.PermissionUtils;
import com.smart.lock.R;
import com.smart.lock.app.base.BaseActivity;
import com.smart.lock.app.helper.AppLockIconHolder;
import com.smart.lock.app.helper.GestureKeyStore;
import com.smart.lock.app.helper.LockInitializer;
import com.smart.lock.app.helper.PreferenceHelper;
import com.smart.lock.app.widget.LockPatternView;
import com.smart.lock.app.widget.PatternUnlockListener;
import com.smart.lock.data.db.record.LockRecordStore;
import com.smart.lock.databases.LockDatabase;
import com.smart.lock.databases.bean.CommLockInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * App lock's main screen. Until app lock is set up ("is_lock" true) the user draws a new unlock
 * pattern, twice; then it lists the installed apps, each with a switch that locks it in
 * LockDatabase.
 */
public class LockMasterActivity extends BaseActivity {
    private TextView tip;
    private LockPatternView patternView;
    private ListView appList;
    private LockDatabase lockDatabase;
    /**
     * Holds the first drawing until the second one either matches it or resets it to null.
     */
    private List<LockPatternView.Cell> firstPattern;

    @Override
    public int getLayoutId() {
        return R.layout.lock_master;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LockInitializer.init(this);
        ((ImageView) findViewById(R.id.app_logo)).setImageResource(AppLockIconHolder.appLockIcon);
        tip = (TextView) findViewById(R.id.lock_master_tip);
        appList = (ListView) findViewById(R.id.lock_master_list);
        patternView = (LockPatternView) findViewById(R.id.lock_master_pattern);
        patternView.setGesturePatternItemInside(R.drawable.al_gesture_pattern_normal);
        patternView.setResGesturePatternIteInsideWrong(R.drawable.al_gesture_pattern_inside_wrong);
        patternView.setGesturePatternSelected(R.drawable.al_gesture_pattern_selected);
        patternView.setGesturePatternSelectedWrong(R.drawable.al_gesture_pattern_selected_wrong);
    }

    @Override
    protected void initData() {
        lockDatabase = new LockDatabase(this);
        if (needsNewPattern()) {
            tip.setText(R.string.lock_draw_new_pattern);
        } else {
            showApps();
        }
    }

    /** Whether the user draws a new pattern before the list shows. */
    protected boolean needsNewPattern() {
        // Read with true as the default, so a fresh install with no stored value starts with the
        // pattern step.
        return PreferenceHelper.getInstance().getBooleanWithDefault("is_lock", true);
    }

    @Override
    protected void bindListeners() {
        // Every completed drawing goes to onNewPattern; once the list shows, the pattern view is
        // hidden.
        PatternUnlockListener listener = new PatternUnlockListener(patternView);
        listener.setOnPatternCompleteListener(new PatternUnlockListener.PatternCompleteListener() {
            @Override
            public void onPatternComplete(List<LockPatternView.Cell> pattern) {
                onNewPattern(pattern);
            }
        });
        patternView.setOnPatternListener(listener);
        patternView.setTactileFeedbackEnabled(true);
    }

    private void onNewPattern(List<LockPatternView.Cell> pattern) {
        // Only the first drawing must have four or more cells. A drawing that is too short is
        // refused and firstPattern stays null, so the next drawing again counts as a first
        // drawing.
        if (firstPattern == null && pattern.size() < 4) {
            refuse(R.string.lock_pattern_too_short);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            tip.setText(R.string.lock_draw_pattern_again);
            patternView.clearPattern();
        } else if (firstPattern.equals(pattern)) {
            new GestureKeyStore(this).savePattern(pattern);
            // Clearing "is_lock" after saving makes the next visit open straight to the list.
            PreferenceHelper.getInstance().putBoolean("is_lock", false);
            showApps();
            requestUsageAccess();
        } else {
            firstPattern = null;
            refuse(R.string.lock_patterns_differ);
        }
    }

    /**
     * The lock sees which app is in front only with usage access. Without it, its settings screen
     * opens and the screens below show the usage-access guide over it.
     */
    private void requestUsageAccess() {
        if (!PermissionUtils.hasUsageStatsPermission(this)) {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            EventBus.getDefault().post(new RefreshEvent());
        }
    }

    private void refuse(int tipId) {
        tip.setText(tipId);
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
    }

    private void showApps() {
        final PackageManager packageManager = getPackageManager();
        // Copied into a new list so that the sort below leaves the store's list in its own order.
        final List<CommLockInfo> apps = new ArrayList<>(LockRecordStore.getInstance(this).refresh());
        final Map<String, String> labels = new HashMap<>();
        for (CommLockInfo app : apps) {
            // Labels are looked up once here and reused by both the sort and the rows. An app with
            // no label falls back to its package name, so every entry has a label.
            String label = PackageUtils.getAppLabel(app.getPackageName(), packageManager);
            labels.put(app.getPackageName(), label != null ? label : app.getPackageName());
        }
        Collections.sort(apps, new Comparator<CommLockInfo>() {
            @Override
            public int compare(CommLockInfo a, CommLockInfo b) {
                return labels.get(a.getPackageName()).compareToIgnoreCase(labels.get(b.getPackageName()));
            }
        });
        appList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public CommLockInfo getItem(int position) {
                return apps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.lock_app_item, parent, false);
                }
                final String packageName = getItem(position).getPackageName();
                // For a package that can no longer be found, the error is only logged and the rest
                // of the row is still filled.
                try {
                    ((ImageView) view.findViewById(R.id.lock_item_icon)).setImageDrawable(packageManager.getApplicationIcon(packageManager.getApplicationInfo(packageName, 0)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                ((TextView) view.findViewById(R.id.lock_item_name)).setText(labels.get(packageName));
                SwitchCompat lockSwitch = (SwitchCompat) view.findViewById(R.id.lock_item_switch);
                // The old listener is removed before setChecked so that setting a recycled row's
                // state does not write it to the database under the previous row's package.
                lockSwitch.setOnCheckedChangeListener(null);
                lockSwitch.setChecked(lockDatabase.isLocked(packageName));
                lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean locked) {
                        lockDatabase.setLocked(packageName, locked);
                        if (locked) {
                            // Turning a lock on asks for usage access again each time it is still
                            // missing; turning one off only updates the database.
                            requestUsageAccess();
                        }
                    }
                });
                return view;
            }
        });
        tip.setText(R.string.lock_choose_apps);
        // The pattern view is hidden and the list shown only after the adapter is set, on both the
        // setup path and the returning path.
        patternView.setVisibility(View.GONE);
        appList.setVisibility(View.VISIBLE);
    }
}
