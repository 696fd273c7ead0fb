/*
 * Lists running apps as MemoryScanner finds them and lets the user start a boost. onCreateView
 * starts the scan with a ScanningHandler. Message 1 adds each found app to a lazily created
 * RunningAppsAdapter, and message 2 reveals the boost button. The adapter reports selection
 * changes back through onSelectionChanged, which rewrites the freeable-memory text and enables the
 * button only when something is selected. Starting a boost records settings and counters, stores
 * the adapter's app list in BoostAppsHolder for the result screen, and posts a BoostEvent.
 */
package com.smart.clean.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.event.BoostEvent;
import com.smart.clean.mod.BoostAppsHolder;
import com.smart.clean.mod.StatusColorManager;
import com.smart.clean.mod.memory.MemoryScanner;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.adapter.RunningAppsAdapter;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.dialog.RateUsDialog;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.utils.AdUtils;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BoostScanningFragment extends Fragment implements View.OnClickListener,
        RunningAppsAdapter.SelectionListener {

    private RecyclerView appsRecyclerView;
    private RunningAppsAdapter appsAdapter;
    private TextView appsCountText;
    private TextView memoryScanningText;
    private AppCompatTextView boostButton;
    private RelativeLayout infoContainer;
    /**
     * Pixel gap between list cards, read from resources in onCreateView.
     */
    private int itemSpace;

    public static BoostScanningFragment newInstance() {
        BoostScanningFragment fragment = new BoostScanningFragment();
        return fragment;
    }

    public BoostScanningFragment() {
        // Required empty public constructor
    }

    private void showBoostButton() {
        if (getContext() == null || boostButton == null)
            return;

        boostButton.setVisibility(View.VISIBLE);
    }


    /**
     * Does nothing without a context. The app list is stored and the BoostEvent posted only once
     * an adapter exists, that is, after at least one app was found. BoostResultFragment copies
     * this stored list in its onCreateView.
     */
    private void startBoost() {
        if (getContext() == null)
            return;
        StatusColorManager.getInstance().resetToStart();

        AppSettings settings = new AppSettings(getContext());
        settings.saveLastBoostTime();

        RateUsDialog dialog = RateUsDialog.newInstance(getContext());
        dialog.incrementBoostCount();

        if (appsAdapter != null) {

            ArrayList<RunningAppInfo> runningAppInfo = appsAdapter.getApps();

            BoostAppsHolder.getInstance().setApps(runningAppInfo);

            EventBus.getDefault().post(new BoostEvent());
        }
    }

    @Override
    public void onSelectionChanged(int position, int selected, long memBytes) {
        // Formats the selected memory as number, unit and a line break, then the freeable label.
        // The boost button shows the same number and unit and is disabled while the selected count
        // is zero.
        String[] parts = MemoryUtils.splitSize(memBytes);
        if (getContext() != null) {

            TextAppearanceSpan s1 = new TextAppearanceSpan(getContext(), R.style.MemSizeNumStyle);
            TextAppearanceSpan s2 = new TextAppearanceSpan(getContext(),R.style.MemSizeUnitStyle);
            TextAppearanceSpan s3 = new TextAppearanceSpan(getContext(),
                    R.style.MemSizePostFixStyle);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            int index = builder.length();
            builder.append(parts[0]);
            builder.setSpan(s1, index, builder.length(),
                    SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

            index = builder.length();
            builder.append(parts[1] + "\n");
            builder.setSpan(s2, index, builder.length(),
                    SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

            index = builder.length();
            builder.append(getContext().getString(R.string.label_freeable));
            builder.setSpan(s3, index, builder.length(),
                    SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

            memoryScanningText.setText(builder);

            if (boostButton != null) {
                boostButton.setEnabled(selected != 0);
                boostButton.setText(getString(R.string.common_btn_text,
                        getString(R.string.card_action_mem), parts[0], parts[1]));
            }

        }
    }

    /**
     * The adapter is created on the first found app and attached then; later apps are added to it
     * and the list scrolls back to the top. The count text always shows the adapter's current item
     * count.
     */
    protected void addAppInfo(RunningAppInfo info) {
        if (appsAdapter == null) {
            ArrayList<RunningAppInfo> initial = new ArrayList<>();
            initial.add(info);
            appsAdapter = new RunningAppsAdapter(initial, BoostScanningFragment.this);
            appsRecyclerView.setAdapter(appsAdapter);
        } else {
            appsAdapter.addApp(info);
            appsRecyclerView.scrollToPosition(0);
        }

        appsCountText.setText(String.valueOf(appsAdapter.getItemCount()));
    }

    @Override
    public void onClick(View v) {
        // Analytics are logged only for the boost button, but startBoost runs for any click this
        // listener receives.
        if (v == boostButton) {
            Analytics.onBoostClicked(getActivity());
        }
        startBoost();
    }

    /**
     * Codes sent by MemoryScanner through the handler passed to startScan; for code 1, msg.obj
     * must be a RunningAppInfo.
     */
    private final static int MSG_ON_GET_STARTED = 0;
    private final static int MSG_ON_GET_APP = 1;
    private final static int MSG_ON_GET_FINISHED = 2;

    /**
     * Holds the fragment weakly, so results that arrive after it is collected are dropped.
     */
    private static final class ScanningHandler extends Handler {

        private WeakReference<BoostScanningFragment> fragmentRef;

        public ScanningHandler(BoostScanningFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BoostScanningFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            switch (msg.what) {
                case MSG_ON_GET_STARTED:
                    Logger.log("BSFragment","MSG_ON_GET_STARTED");
                    break;
                case MSG_ON_GET_APP:
                    Logger.log("BSFragment","MSG_ON_GET_APP");
                    fragment.addAppInfo((RunningAppInfo) msg.obj);
                    break;
                case MSG_ON_GET_FINISHED:
                    fragment.showBoostButton();
                    Logger.log("BSFragment","MSG_ON_GET_FINISHED");
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_boost_scanning, container, false);

        boostButton = (AppCompatTextView) root.findViewById(R.id.btn_boost);
        boostButton.setOnClickListener(this);

        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        appsRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        appsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first card gets double space on top. The last card gets double space plus 60 dp
        // below, so it can scroll clear of the bottom area. Every card gets double space on each
        // side. With itemSpace 8: first top 16, others 8, sides 16.
        appsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();

                outRect.top = position == 0 ? (int) itemSpace * 2 : (int) itemSpace;
                outRect.bottom = (position == itemCount - 1 ?
                        itemSpace * 2 + AdUtils.dpToPx(getContext(), 60) :
                        (int) itemSpace);
                outRect.left = outRect.right = itemSpace * 2;
            }
        });
        appsCountText = (TextView) root.findViewById(R.id.apps_count);
        memoryScanningText = (TextView) root.findViewById(R.id.memory_scanning);
        infoContainer = (RelativeLayout) root.findViewById(R.id.scanning_info_container);

        // The scan starts each time the view is created, and results arrive on this thread's
        // looper through the handler.
        Handler handler = new ScanningHandler(this);
        MemoryScanner.INSTANCE.startScan(handler);

        appsCountText.setText(String.valueOf(0));
        // Shows zero memory and disables the button until the adapter reports a selection.
        onSelectionChanged(0, 0, 0);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Selection callbacks stop while paused; onResume sets the listener again.
        if (appsAdapter != null)
            appsAdapter.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An adapter created during scanning already receives this fragment in its constructor;
        // this covers returning from a pause.
        if (appsAdapter != null)
            appsAdapter.setListener(this);
    }

}
