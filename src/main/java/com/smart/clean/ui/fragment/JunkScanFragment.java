/*
 * Drives the scanning screen: it starts a CleanModel scan when its view is created, stops the scan
 * when the fragment is destroyed, and listens on EventBus from attach to detach. Per-type
 * completion events are forwarded to JunkScanAdapter. Each found junk item or running app
 * refreshes the running total, shown as a number and a unit.
 */
package com.smart.clean.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.CleanModel;
import com.smart.clean.mod.jk.type.BaseJunkInfo;
import com.smart.clean.mod.jk.type.JunkItemSource;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.adapter.JunkScanAdapter;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.utils.AdUtils;
import com.smart.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JunkScanFragment extends Fragment {
    private RecyclerView recyclerView;
    private JunkScanAdapter scanAdapter;
    private TextView sizeText;
    private TextView sizeUnitText;
    /**
     * Base spacing in pixels for the list's item decoration.
     */
    private int itemSpace;

    public static JunkScanFragment newInstance() {
        return new JunkScanFragment();
    }

    /**
     * Registers here rather than in onCreateView, so events are received for the whole attached
     * lifetime and unregistered in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log("CSFragment", "onAttach!");
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.f_clean_scanning, container, false);

        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first item gets twice itemSpace on top, later ones one itemSpace, and every item
        // gets twice itemSpace at the sides. The last item's bottom adds 60 dp to twice itemSpace,
        // leaving room below the final card.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();

                outRect.top = position == 0 ? itemSpace * 2 : itemSpace;
                outRect.bottom = position == itemCount - 1 ? itemSpace * 2 + AdUtils.dpToPx(getContext(), 60) : itemSpace;
                outRect.left = outRect.right = itemSpace * 2;
            }
        });
        scanAdapter = new JunkScanAdapter();
        recyclerView.setAdapter(scanAdapter);

        sizeText = (TextView) view.findViewById(R.id.junk_size);
        sizeUnitText = (TextView) view.findViewById(R.id.junk_size_unit);

        // The scan starts after the adapter and size views exist, so results can be shown as they
        // arrive.
        CleanModel.getInstance().startScan(getContext());

        return view;
    }

    /**
     * Stops the scan only when the fragment itself is destroyed, not merely its view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("thread", "onDestroy");
        CleanModel.getInstance().stopScan();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log("CSFragment", "onDetach!");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tells the adapter that one junk type has finished scanning; skipped if the view was never
     * created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanModel.JunkTypeEvent event) {
        Logger.log("CSFragment", "onEvent --> onScanningFinished!");
        if (scanAdapter != null) {
            scanAdapter.onScanFinished(event.junkType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkItemSource junkInfo) {
        Logger.log("CSFragment", "onEvent --> junkInfo:" + junkInfo.getLabel());

        String path = null;
        if (junkInfo instanceof BaseJunkInfo) {
            path = ((BaseJunkInfo) junkInfo).getPath();
        }
        if (path != null) {
        }

        // The total is read from CleanModel rather than built from this item, so the display
        // follows the model's running sum.
        long totalSize = CleanModel.getInstance().getTotalSize();
        Logger.log("CSFragment", "onEvent --> total size:" + totalSize);

        String[] sizeData = MemoryUtils.splitSize(totalSize);
        sizeText.setText(sizeData[0]);
        sizeUnitText.setText(sizeData[1]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RunningAppInfo rai) {
        Logger.log("CSFragment", "onEvent --> RunningAppInfo:" + rai.appName);
        long totalSize = CleanModel.getInstance().getTotalSize();
        Logger.log("CSFragment", "onEvent --> total size:" + totalSize);
        String[] sizeData = MemoryUtils.splitSize(totalSize);
        sizeText.setText(sizeData[0]);
        sizeUnitText.setText(sizeData[1]);
    }
}
