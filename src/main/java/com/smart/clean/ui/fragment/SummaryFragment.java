/*
 * Shows a summary screen: a header painted with a diagonal gradient, a settings list, and two
 * animated counters for days since first launch and total space. The fragment is registered on the
 * EventBus at the start of onCreateView and unregistered in onDestroyView. A ColorChangeEvent
 * repaints the header with the event's colors. Each onResume rebuilds both animators and starts
 * the space one. setUserVisibleHint starts both, but only once onResume has created them.
 */
package com.smart.clean.ui.fragment;

import android.animation.ValueAnimator;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.event.ColorChangeEvent;
import com.smart.clean.mod.StatusColorManager;
import com.smart.clean.ui.adapter.SettingsAdapter;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.utils.log.Logger;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SummaryFragment extends Fragment {
    private View header;
    private TextView daysText;
    private TextView spaceText;
    private RecyclerView recyclerView;
    private SettingsAdapter adapter;

    /**
     * Both animators are null until the first onResume and are replaced on every later one.
     */
    private ValueAnimator daysAnimator;
    private ValueAnimator spaceAnimator;

    public static SummaryFragment newInstance() {
        return new SummaryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering before the views are found is why onEvent checks header for null.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.f_sum, container, false);
        header = rootView.findViewById(R.id.me_header);
        daysText = (TextView) rootView.findViewById(R.id.me_days);
        spaceText = (TextView) rootView.findViewById(R.id.me_space);

        adapter = new SettingsAdapter(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.me_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Returning before the listener is removed keeps it attached, so the gradient is
                // tried again on the next layout once a context exists.
                if (getContext() == null)
                    return;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The gradient spans the header, so it can only be built once the header has a size.
                int greenStart = StatusColorManager.getInstance().getCurrentStartColor();
                int greenEnd = StatusColorManager.getInstance().getCurrentEndColor();
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                // The gradient runs from the top-left corner to the bottom-right of the header;
                // CLAMP repeats the end colors beyond those points.
                shapeDrawable.getPaint().setShader(new LinearGradient(0, 0, header.getWidth(), header.getHeight(),
                        greenStart, greenEnd, Shader.TileMode.CLAMP));
                header.setBackgroundDrawable(shapeDrawable);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ColorChangeEvent event) {
        // Uses the header's current size and both colors from the event, rebuilding the drawable
        // each time.
        if (header != null) {
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
            shapeDrawable.getPaint().setShader(new LinearGradient(0, 0, header.getWidth(), header.getHeight(),
                    event.startColor, event.endColor, Shader.TileMode.CLAMP));
            header.setBackgroundDrawable(shapeDrawable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final AppSettings appSettings = new AppSettings(getContext());
        if (adapter != null) {
            adapter.refresh();
        }

        // Whole days since the first launch, counting the first day as one.
        daysAnimator = ValueAnimator.ofFloat(0, (float) ((System.currentTimeMillis() - appSettings.getFirstLaunch()) / (24 * 3600 * 1000L) + 1L));
        daysAnimator.setDuration(500);
        daysAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (daysText != null && getContext() != null)
                    daysText.setText(getContext().getString(R.string.me_days, Math.round((float) animation.getAnimatedValue())));
            }
        });

        // The unit label is element 1 of splitSize for the same total, and the animated number
        // comes from sizeInUnit, so the two stay matched.
        final String unit = MemoryUtils.splitSize(appSettings.getTotalSpace())[1];
        Logger.log("MFragment", "total size = " + MemoryUtils.sizeInUnit(appSettings.getTotalSpace()));
        spaceAnimator = ValueAnimator.ofFloat(0, (float) MemoryUtils.sizeInUnit(appSettings.getTotalSpace()));
        spaceAnimator.setDuration(500);
        spaceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (spaceText != null)
                    spaceText.setText(new DecimalFormat("#,##0.#").format(animation.getAnimatedValue()) + " " + unit);
            }
        });
        spaceAnimator.start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // start restarts each animator from 0, so the counters replay every time the page becomes
        // visible after the first onResume.
        if (isVisibleToUser && daysAnimator != null && spaceAnimator != null) {
            daysAnimator.start();
            spaceAnimator.start();
        }
    }
}
