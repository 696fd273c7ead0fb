/*
 * Builds the scan-result screen from data already held by the CleanModel singleton, which the
 * fragment only reads. Each view creation rebuilds the category list, fills the header with the
 * total found and the footer with the selected total. The fragment stays registered with EventBus
 * from onAttach to onDetach, and every JunkSelectionEvent rereads the selected size from
 * CleanModel on the main thread. The adapter is handed the fragment's own junkItems list, which is
 * cleared and refilled before the adapter is created.
 */
package com.smart.clean.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.event.JunkSelectionEvent;
import com.smart.clean.mod.CleanModel;
import com.smart.clean.ui.adapter.JunkAdapter;
import com.smart.clean.ui.adp.items.MultiCheckJunkTypeItem;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists scan results by category. The header shows the total found, and the selected total is
 * refreshed on each JunkSelectionEvent.
 */
public class JunkScanResultFragment extends Fragment {

    private JunkAdapter listAdapter;
    /**
     * The same list instance lives across view recreations, so its contents must be rebuilt each
     * time the view is created rather than appended to.
     */
    private List<MultiCheckJunkTypeItem> junkItems = new ArrayList<>();

    public static JunkScanResultFragment newInstance() {
        return new JunkScanResultFragment();
    }

    private TextView selectedSizeText;

    /**
     * The unit is appended without a space, so {"12.5", "MB"} becomes "12.5MB" inside
     * label_selected_fmt. Does nothing once detached.
     */
    private void updateSelectedSize() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // The size comes from CleanModel rather than from any event, so whatever changed the
        // selection in the model is reflected here.
        long selectedSize = CleanModel.getInstance().getSelectedSize();
        String[] sizeData = MemoryUtils.splitSize(selectedSize);
        selectedSizeText.setText(getContext().getString(R.string.label_selected_fmt, sizeData[0] + sizeData[1]));
    }

    private RecyclerView recyclerView;
    private TextView headerSizeText;
    private TextView headerSizeUnitText;

    /**
     * Categories appear in a fixed order. The last category is added only when it has at least one
     * item.
     */
    private void addJunkItems() {
        // Each category wraps the list CleanModel returns at this moment, so the screen shows the
        // scan results as they stand when the view is created.
        junkItems.add(new MultiCheckJunkTypeItem(getString(R.string.cache_clean), CleanModel.getInstance().getAppCacheJunk()));
        junkItems.add(new MultiCheckJunkTypeItem(getString(R.string.redisual_junk_files), CleanModel.getInstance().getResidualJunk()));
        junkItems.add(new MultiCheckJunkTypeItem(getString(R.string.ad_junk), CleanModel.getInstance().getAdCacheJunk()));
        junkItems.add(new MultiCheckJunkTypeItem(getString(R.string.apk_clean), CleanModel.getInstance().getObsoleteApkJunk()));
        junkItems.add(new MultiCheckJunkTypeItem(getString(R.string.process_clean), CleanModel.getInstance().getRunningApps()));

        if (CleanModel.getInstance().getTmpJunk().size() > 0) {
            junkItems.add(new MultiCheckJunkTypeItem(getString(R.string.junk_more_junks), CleanModel.getInstance().getTmpJunk()));
        }
    }

    /**
     * Receives events from onAttach until onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log("CSRFragment", "onAttach!");
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without clearing, a second onCreateView on the same fragment instance would append every
        // category again, giving six entries for five categories, or more.
        junkItems.clear();
        addJunkItems();

        final View view = inflater.inflate(R.layout.f_clean_scanning_result, container, false);

        headerSizeText = (TextView) view.findViewById(R.id.header_junk_size);
        headerSizeUnitText = (TextView) view.findViewById(R.id.header_junk_size_unit);

        selectedSizeText = (TextView) view.findViewById(R.id.selected_size);
        // Called only after selectedSizeText is assigned on the line above, so the footer shows
        // the current selection before any JunkSelectionEvent arrives.
        updateSelectedSize();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // junkItems is already filled by addJunkItems at this point, so the adapter starts with
        // the complete category list.
        listAdapter = new JunkAdapter(junkItems);
        recyclerView.setAdapter(listAdapter);

        // The header shows everything found, while updateSelectedSize shows only the selected
        // part.
        long size = CleanModel.getInstance().getTotalSize();
        String[] sizeData = MemoryUtils.splitSize(size);
        headerSizeText.setText(sizeData[0]);
        headerSizeUnitText.setText(sizeData[1]);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log("CSRFragment", "onDetach!");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkSelectionEvent event) {
        Logger.log("CSRFragment", "onEvent --> UpdateSelectedSize!");
        // The event's contents are not read; its arrival alone triggers the reread from
        // CleanModel.
        updateSelectedSize();
    }
}
