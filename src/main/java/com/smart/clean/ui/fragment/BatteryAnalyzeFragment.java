/*
 * Runs the battery analysis screen: a scanning animation plays while, when optimizing, the memory
 * scanner reports running apps through AnalyzeHandler into runningApps. Two conditions gate the
 * result, in either order. One is a BatteryStatsUpdateEvent, which keeps the monitor's non-ignored
 * items whose package is a running app. The other is a delayed message six seconds after the view
 * is created. With both in, tryShowResult fills the selectable grid or, when nothing was found,
 * posts BatterySaverEvent with zero collected; without optimizing, the delay alone posts that
 * event. Tapping the saver button stores the selection in BatteryAppHelper and posts
 * BatterySaverEvent.
 */
package com.smart.clean.ui.fragment;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.event.BatteryStatsUpdateEvent;
import com.smart.clean.event.BatterySaverEvent;
import com.smart.clean.mod.BatteryAppHelper;
import com.smart.clean.mod.BatteryMonitor;
import com.smart.clean.mod.CollectedItem;
import com.smart.clean.mod.memory.MemoryScanner;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.adapter.DrainageAppAdapter;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.AppOrderHelper;
import com.smart.clean.ui.view.widgets.ScanningAnimatorView;
import com.smart.utils.AdUtils;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered on the EventBus from onCreateView to onDestroyView; its click handler reacts to the
 * saver button alone.
 */
public class BatteryAnalyzeFragment extends Fragment implements View.OnClickListener
{
    private AppCompatTextView saverButton;
    private DrainageAppAdapter drainageAdapter;
    /**
     * Read from the arguments in onCreateView; decides whether a scan starts and what the
     * six-second delay does.
     */
    private boolean needOptimize;
    /**
     * Running apps keyed by package name, so a later app with the same package replaces the
     * earlier one; onEvent filters stats by these keys and onClick maps selected items back
     * through them.
     */
    private HashMap<String, RunningAppInfo> runningApps = new HashMap<>();
    private View animLayer;
    private TextView runningAppLabel;
    private RecyclerView recyclerView;
    private TextView saverMessageText;
    private ScanningAnimatorView scanningView;
    /**
     * Filtered and sorted stats list, rebuilt on each BatteryStatsUpdateEvent and handed to the
     * adapter when the result shows.
     */
    private List<CollectedItem> collectedItems = new ArrayList<>();
    private AnalyzeHandler analyzeHandler;
    /**
     * statsUpdated and optimizeRequested are the two halves of the gate in tryShowResult; both are
     * reset to false each time the view is created.
     */
    private boolean statsUpdated = false;
    private boolean optimizeRequested = false;


    /**
     * The flag goes into the arguments Bundle under need_do_optimize, where onCreateView reads it
     * back; arguments survive the system recreating the fragment.
     */
    public static BatteryAnalyzeFragment newInstance(boolean needOptimize)
    {
        BatteryAnalyzeFragment fragment = new BatteryAnalyzeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_do_optimize", needOptimize);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void clearRunningApps()
    {
        runningApps.clear();
    }

    private void addRunningApp(RunningAppInfo runningAppInfo)
    {
        runningApps.put(runningAppInfo.packageName, runningAppInfo);
    }


    /**
     * Skipped once the fragment is detached, since getString needs it. Stops the scan animation,
     * hides its layer and builds a new adapter on each call, whose listener keeps the button's
     * count, enabled state and message in step with the selection.
     */
    private void showApps(List<CollectedItem> collectedItems)
    {
        if (getActivity() == null)
        {
            return;
        }
        scanningView.stop();
        animLayer.setVisibility(View.INVISIBLE);
        drainageAdapter = new DrainageAppAdapter(collectedItems);
        drainageAdapter.setSelectionListener(new DrainageAppAdapter.SelectionListener()
        {
            @Override
            public void onSelectionCountChanged(int count)
            {
                Logger.d("BAFragment", "onSelectionChanged:" + count);
                if (saverButton != null)
                {
                    // The button is usable only while at least one app is selected.
                    saverButton.setEnabled(count > 0);
                    saverButton.setText(getString(R.string.common_btn_text, getString(R.string
                            .battery_btn_text), String.valueOf(count), ""));
                }
                updateSaverMessage(count);
            }
        });
        recyclerView.setAdapter(drainageAdapter);


        // A null or empty list counts as zero.
        int appCount = collectedItems == null || collectedItems.isEmpty() ? 0 : collectedItems.size();
        runningAppLabel.setText(getString(R.string.hibernate_apps_label, appCount));
        if (saverButton != null)
        {
            saverButton.setVisibility(View.VISIBLE);
            // This first label uses the full app count, before any selection callback has run.
            String message = getString(R.string.common_btn_text, getString(R.string.battery_btn_text),
                    String.valueOf(appCount), "");
            saverButton.setText(message);
        }
    }

    /**
     * With a selection, builds prefix, the adapter's selected sweep angle as a number, then the
     * time unit; with none, a plain message. Returns early when detached or before showApps has
     * created the adapter.
     */
    private void updateSaverMessage(int selectCount)
    {
        if (getActivity() == null || drainageAdapter == null)
        {
            return;
        }
        // Separate span objects are needed because setting an existing span again on a Spannable
        // moves it rather than copying it, so reusing normalStyle for the suffix would strip it
        // from the prefix.
        TextAppearanceSpan normalStyle = new TextAppearanceSpan(getContext(), R.style.SaverMessageNormalStyle);
        TextAppearanceSpan numStyle = new TextAppearanceSpan(getContext(), R.style.SaverMessageNumStyle);
        TextAppearanceSpan normalStyle2 = new TextAppearanceSpan(getContext(), R.style.SaverMessageNormalStyle);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (selectCount > 0)
        {
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(getString(R.string.battery_save_message_prefix));
            spannableStringBuilder.setSpan(normalStyle, start, spannableStringBuilder.length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);

            start = spannableStringBuilder.length();
            spannableStringBuilder.append(String.valueOf(drainageAdapter.getSelectedSweepAngle()));
            spannableStringBuilder.setSpan(numStyle, start, spannableStringBuilder.length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);

            start = spannableStringBuilder.length();
            spannableStringBuilder.append(getString(R.string.battery_save_message_time_unit));
            spannableStringBuilder.setSpan(normalStyle2, start, spannableStringBuilder.length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);
        } else
        {
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(getString(R.string.battery_save_message));
            spannableStringBuilder.setSpan(normalStyle, start, spannableStringBuilder.length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);
        }
        saverMessageText.setText(spannableStringBuilder);
    }


    @Override
    public void onClick(View v)
    {
        // Maps each selected item back to its RunningAppInfo by package name; onEvent keeps only
        // items whose package is in runningApps, so the lookups find apps recorded by the scan.
        if (v == saverButton)
        {
            List<CollectedItem> selectedItems = drainageAdapter.getSelectedItems();
            List<RunningAppInfo> hibernateApps = new ArrayList<>();
            for (CollectedItem item : selectedItems)
            {
                hibernateApps.add(runningApps.get(item.getPackageName()));
            }
            // The helper is filled before BatterySaverEvent is posted, so listeners of that event read
            // the new selection.
            BatteryAppHelper.setApps(hibernateApps);
            BatteryAppHelper.setCollected(AppOrderHelper.order(selectedItems));
            EventBus.getDefault().post(new BatterySaverEvent());
            if (getContext() != null)
            {
                // Records the click and saves the last battery-saver time only while a context is
                // available.
                Analytics.onSaverClick(getActivity(), false);
                new AppSettings(getContext()).saveLastBatterySaverTime();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Paired with the unregister in onDestroyView, so events reach the fragment only while its
        // view exists.
        EventBus.getDefault().register(this);
        this.needOptimize = getArguments().getBoolean("need_do_optimize");
        final View root = inflater.inflate(R.layout.f_battery_analyze, container, false);
        animLayer = root.findViewById(R.id.anim_layer);

        saverButton = (AppCompatTextView) root.findViewById(R.id.btn_saver);
        saverButton.setOnClickListener(this);

        runningAppLabel = (TextView) root.findViewById(R.id.running_app_label);

        saverMessageText = (TextView) root.findViewById(R.id.battery_saver_message);

        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // Four-column grid; the item decoration below assumes rows of 4.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                int space = getResources().getDimensionPixelSize(R.dimen.item_space);
                int position = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();

                // Positions 0 to 3 form the first row and get double top space.
                outRect.top = position >= 0 && position < 4 ? space * 2 : space;

                // the last row gets extra bottom space
                int lastRow = (int) Math.ceil(itemCount / 4.0) - 1;
                // The row is position divided by 4 in integer math; e.g. with 10 items lastRow is
                // ceil(2.5) - 1 = 2, so positions 8 and 9 get double space plus 60 dp.
                outRect.bottom = Math.ceil(position / 4) == lastRow ? space * 2 + AdUtils.dpToPx
                        (getContext(), 60.0F) : space;
                outRect.left = outRect.right = space * 2;
            }
        });

        scanningView = (ScanningAnimatorView) root.findViewById(R.id.scanningView);

        analyzeHandler = new AnalyzeHandler(this);

        if (needOptimize)
        {
            // Only an optimizing run scans; the scanner gets analyzeHandler, whose messages fill
            // runningApps.
            MemoryScanner.INSTANCE.startScan(analyzeHandler);
        }
        // Scheduled either way: it is half of the result gate when optimizing and the only way on
        // otherwise.
        analyzeHandler.sendMessageDelayed(analyzeHandler.obtainMessage(MSG_ANALYZE_DELAY_REACHED), 6000L);

        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // The listener removes itself first so the scan animation starts once, after
                    // the first layout pass; the older removal method is used below API 16.
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else
                {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                scanningView.start();
            }
        });
        // Both gate flags start false for each new view.
        optimizeRequested = false;
        statsUpdated = false;
        return root;
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Removing the pending delay keeps onAnalyzeDelayReached from running after the view is
        // gone.
        analyzeHandler.removeMessages(MSG_ANALYZE_DELAY_REACHED);
        scanningView.stop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


    /**
     * Delivered on the main thread. Rebuilds collectedItems from the monitor's junk list, keeping
     * items not ignored whose package is in runningApps, then sorts by CollectedItem's natural
     * order; e.g. two running packages and a list of those two plus five others leave two items.
     * Then sets statsUpdated and tries to show the result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryStatsUpdateEvent event)
    {
        Logger.d("BAFragment", "OnBatteryStatsUpdate ....");
        List<CollectedItem> l = BatteryMonitor.getInstance().getJunkList();
        collectedItems.clear();
        for (CollectedItem item : l)
        {
            if (!item.ignored && runningApps.containsKey(item.getPackageName()))
            {
                collectedItems.add(item);
            }
        }
        Collections.sort(collectedItems);
        for (CollectedItem item : collectedItems)
        {
            Logger.d("BAFragment", "sipper: " + item.getName() + ", pkg:" + item.getPackageName() + ", " +
                    "percent:" + item.getPercent());
        }
        statsUpdated = true;
        tryShowResult();
    }


    /**
     * Runs when the scan reports it has finished; it only asks BatteryMonitor to post, and
     * statsUpdated is set later, in onEvent.
     */
    private void finishAnalysis()
    {
        BatteryMonitor.getInstance().postMonitor();
    }

    /**
     * Fires six seconds after view creation. Without optimizing it ends the analysis at once with
     * zero collected and a reset helper; when optimizing it sets the other gate flag and may show
     * the result.
     */
    private void onAnalyzeDelayReached()
    {
        if (!needOptimize)
        {
            BatteryAppHelper.setCollected(0);
            BatteryAppHelper.reset();
            EventBus.getDefault().post(new BatterySaverEvent());
        } else
        {
            optimizeRequested = true;
            tryShowResult();
        }
    }

    /**
     * Acts only once both the delay and a stats update have happened; an empty filtered list ends
     * the analysis with zero collected instead of showing an empty grid.
     */
    private void tryShowResult()
    {
        if (getActivity() == null)
        {
            return;
        }
        if (optimizeRequested && statsUpdated)
        {
            if (collectedItems.size() > 0)
            {
                showApps(collectedItems);
            } else
            {
                BatteryAppHelper.setCollected(0);
                BatteryAppHelper.reset();
                EventBus.getDefault().post(new BatterySaverEvent());
            }
        }
    }

    /**
     * Codes 0 to 2 come through the handler given to the memory scan; 1000 is the fragment's own
     * delayed message.
     */
    private static final int MSG_ON_GET_STARTED = 0;
    private static final int MSG_ON_GET_APP = 1;
    private static final int MSG_ON_GET_FINISHED = 2;
    private static final int MSG_ANALYZE_DELAY_REACHED = 1000;

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; messages arriving after
     * it is collected are dropped.
     */
    private static final class AnalyzeHandler extends Handler
    {
        private WeakReference<BatteryAnalyzeFragment> fragmentRef;

        public AnalyzeHandler(BatteryAnalyzeFragment fragment)
        {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            BatteryAnalyzeFragment fragment = fragmentRef.get();
            if (fragment != null)
            {
                switch (msg.what)
                {
                    case MSG_ON_GET_STARTED:
                        Logger.d("BAFragment", "MSG_ON_GET_STARTED");
                        fragment.clearRunningApps();
                        break;
                    case MSG_ON_GET_APP:
                        Logger.d("BAFragment", "MSG_ON_GET_APP");
                        // For this code msg.obj carries the RunningAppInfo to record.
                        fragment.addRunningApp((RunningAppInfo) msg.obj);
                        break;
                    case MSG_ON_GET_FINISHED:
                        Logger.d("BAFragment", "MSG_ON_GET_FINISHED");
                        fragment.finishAnalysis();
                        break;
                    case MSG_ANALYZE_DELAY_REACHED:
                        Logger.d("BAFragment", "MSG_ANALYZE_DELAY_REACHED");
                        fragment.onAnalyzeDelayReached();
                        break;
                }
            }
        }
    }
}
