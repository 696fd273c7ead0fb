/*
 * Sets up the memory dashboard row entirely in its constructor. It finds the views, shows one of
 * two alternative buttons depending on Android version, and loops a bobbing animation on a guide
 * image while that image is attached. On screens wider than 360dp it also widens the dashboard's
 * side padding. Callers fill the exposed views afterwards.
 */
package com.smart.clean.ui.view.card;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.view.widgets.ArcRelativeLayout;
import com.smart.clean.ui.view.widgets.ExtendCircle;

public class MemoryCardHolder extends RecyclerView.ViewHolder {
    /**
     * Lives as long as the holder; started in the constructor and then restarted or cancelled by
     * the guide's attach listener.
     */
    private ObjectAnimator downAnimator;
    private ImageView downGuide;

    public View ramPercentInfo;
    public TextView ramPercentNum;
    public View boostBtnInfo;

    public TextView ramUsageInfo;
    public TextView ramPercentText;
    public TextView deviceStatus;

    public TextView homeTemp;
    public View btn1;
    public View btn2;
    public View btn3;

    public View btn4;
    public View btn5;

    public TextView textBoost;
    public ExtendCircle extendCircle;


    public ArcRelativeLayout dashContainer;

    public MemoryCardHolder(View itemView) {
        super(itemView);

        ramPercentNum = (TextView) itemView.findViewById(R.id.ram_percent_num);
        ramPercentText = (TextView) itemView.findViewById(R.id.ram_percent_text);
        ramPercentInfo = itemView.findViewById(R.id.ram_percent_info);
        boostBtnInfo = itemView.findViewById(R.id.boost_btn_info);
        ramUsageInfo = (TextView)itemView.findViewById(R.id.ram_usage_info);

        homeTemp = (TextView) itemView.findViewById(R.id.home_temp);
        btn1 = itemView.findViewById(R.id.btn1);
        btn2 = itemView.findViewById(R.id.btn2);
        btn3 = itemView.findViewById(R.id.btn3);
        btn4 = itemView.findViewById(R.id.btn4);
        btn5 = itemView.findViewById(R.id.btn5);

        // Android 6.0 (M) and below show btn4 and newer versions show btn5, so exactly one of the
        // two is visible.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            btn4.setVisibility(View.VISIBLE);
            btn5.setVisibility(View.GONE);
        } else {
            btn4.setVisibility(View.GONE);
            btn5.setVisibility(View.VISIBLE);
        }

        textBoost = (TextView) itemView.findViewById(R.id.text_boost);
        dashContainer = (ArcRelativeLayout) itemView.findViewById(R.id.dash_container);
        deviceStatus = (TextView) itemView.findViewById(R.id.device_status);

        extendCircle = (ExtendCircle) itemView.findViewById(R.id.extendCircle);

        downGuide = (ImageView) itemView.findViewById(R.id.down_guide);
        // measure(0, 0) measures with UNSPECIFIED specs, giving the image its natural height
        // before layout so the animator can use it. Example: a 40 px tall image moves from 0 up to
        // -20 px and back within each 1.5 s cycle.
        downGuide.measure(0, 0);

        downAnimator = ObjectAnimator.ofFloat(downGuide, View.TRANSLATION_Y
                , 0f, -downGuide.getMeasuredHeight() / 2, 0f);

        downAnimator.setDuration(1500);
        downAnimator.setInterpolator(new LinearInterpolator());
        downAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        downAnimator.setRepeatMode(ObjectAnimator.RESTART);

        // Started immediately as well as on attach; the isStarted check in the listener keeps an
        // already running animator from being restarted.
        downAnimator.start();

        downGuide.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!downAnimator.isStarted()) {
                    downAnimator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Cancelling on detach stops the endlessly repeating animator from updating an
                // off-screen view.
                downAnimator.cancel();
            }
        });

        Context context = itemView.getContext();
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Screen width converted from pixels to dp for the 360dp comparison.
            float width = metrics.widthPixels / metrics.density;
            float height = metrics.heightPixels;
            // on screens wider than 360dp, center the dashboard with extra side padding
            if (width > 360) {
                int defaultPadding = context.getResources().getDimensionPixelSize(R.dimen.home_main_dash_horizontal_padding);

                // Half of the dp beyond 360, converted back to pixels, goes to each side. Example:
                // a 411dp screen at density 2.625 gives (411 - 360) * 2.625 / 2 = 66 px extra per
                // side.
                int extra = (int) ((width - 360) *  metrics.density / 2);

                dashContainer.setPadding(defaultPadding + extra, 0, defaultPadding + extra, 0);

            }
        }

    }


}
