/*
 * Builds the home screen: a toolbar with a settings action, a list whose adapter is created only
 * after the first layout, and an app-lock icon whose image follows a stored flag. The fragment is
 * registered on the default EventBus from the end of onCreateView until onDestroyView. While
 * registered, color-change events restyle the toolbar and adapter and memory-info events go to the
 * adapter. It posts a ScrollEvent when the list is scrolled and an AppLockEvent when the lock icon
 * is tapped. The adapter is null before the first layout and after onDestroyView, so every use of
 * it checks for null first.
 */
package com.smart.clean.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.event.AppLockEvent;
import com.smart.clean.event.ColorChangeEvent;
import com.smart.clean.event.ScrollEvent;
import com.smart.clean.mod.MemoryMonitor;
import com.smart.clean.ui.act.SActivity;
import com.smart.clean.ui.adapter.HomeAdapter;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.lock.app.helper.PreferenceHelper;
import com.smart.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    private Toolbar toolbar;
    private HomeAdapter adapter;

    /**
     * Pixel size of the item margin, read in onCreateView before the decoration that uses it is
     * attached.
     */
    private int itemMargin;
    private RecyclerView recyclerView;
    private ImageView appLockIcon;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Picks the lock image from the "is_lock" preference, which counts as true when unset. It is
     * called from onCreateView and again from onResume, so a flag changed while the fragment was
     * paused shows on return.
     */
    private void updateLockIcon() {
        if (appLockIcon != null) {
            PreferenceHelper mPreferencesHelper = PreferenceHelper.getInstance();
            boolean mLockFlag = mPreferencesHelper.getBooleanWithDefault("is_lock",true);
            if(mLockFlag) {
                appLockIcon.setImageResource(R.mipmap.ic_lock_new);
            }else {
                appLockIcon.setImageResource(R.mipmap.ic_lock);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_homepage, container, false);
        Resources res = getResources();
        itemMargin = res.getDimensionPixelSize(R.dimen.recycler_view_item_margin);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if (toolbar != null)
            toolbar.setOnMenuItemClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.homeRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();

                // The first item spans the full width without a top margin; the last item gets extra bottom space.
                outRect.top = pos == 0 ? 0 : itemMargin;
                outRect.bottom = pos == count - 1 ? 2 * itemMargin : itemMargin;
                // Sides get twice the margin except the first item. With itemMargin 8 and 5 items:
                // position 0 gets 0 top, 8 bottom and 0 sides; positions 1 to 3 get 8 top, 8
                // bottom and 16 sides; position 4 gets 8 top, 16 bottom and 16 sides. A single
                // item is both first and last: 0 top, 16 bottom, 0 sides.
                outRect.right = outRect.left = pos == 0 ? 0 : 2 * itemMargin;
            }
        });

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so only one adapter is built;
                // removeGlobalOnLayoutListener is the older name used below API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The adapter needs the laid-out height of the list, so it is created only after the first layout.
                int availableHeight = recyclerView.getHeight();
                Logger.log("HFragment", "height:" + availableHeight);
                // The adapter starts with a snapshot of the memory info, and later values arrive
                // through MemoryInfoEvent.
                adapter = new HomeAdapter(HomeFragment.this.getContext(), availableHeight, MemoryMonitor.getInstance().getMemoryInfo());
                recyclerView.setAdapter(adapter);
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // getContext returns null once the fragment is detached, so a late scroll callback
                // posts nothing.
                if (getContext() != null) {
                    AppSettings appSettings = new AppSettings(getContext());
                    // A ScrollEvent is posted on every scroll-state change for as long as the down
                    // guide is reported as not shown.
                    if (appSettings != null && !appSettings.isDownGuideShown()) {
                        ScrollEvent event = new ScrollEvent();
                        event.hasScrolled = true;
                        EventBus.getDefault().post(event);
                    }
                }
            }
        });
        appLockIcon = (ImageView)rootView.findViewById(R.id.app_lock);
        if (appLockIcon != null) {
            updateLockIcon();
            appLockIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only posts an AppLockEvent, and whichever subscriber receives it
                    // acts on it.
                    EventBus.getDefault().post(new AppLockEvent());
                }
            });
        }

        // Registration comes after all views are assigned, so the handlers below can reach the
        // toolbar; it is balanced by unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

        // Releasing and clearing the adapter makes onResume and the event handlers skip it; the
        // next onCreateView builds a new one after layout.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    /**
     * Runs on the main thread because it touches views; the toolbar takes only the start color,
     * while the adapter gets the whole event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ColorChangeEvent event) {
        Logger.log("HFragment", "ChangeColor: " + event.startColor);
        if (toolbar != null)
            toolbar.setBackgroundColor(event.startColor);

        if (adapter != null) {
            adapter.onColorChange(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MemoryMonitor.MemoryInfoEvent event) {
        if (adapter != null) {
            adapter.updateMemoryInfo(event.memoryInfo);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent i = new Intent(getContext(), SActivity.class);
            this.getContext().startActivity(i);
        }
        // Returning false reports the click as not consumed, even for the settings item.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the list may not have been laid out yet, so there is no adapter to
        // refresh.
        if (adapter != null) {
            adapter.refresh();
        }
        updateLockIcon();
    }
}
