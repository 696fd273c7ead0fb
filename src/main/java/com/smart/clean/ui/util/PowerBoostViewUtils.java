/*
 * Drives a full-screen boost view that shows apps being stopped one by one. initBoostView must run
 * first: it inflates the view once and caches its children, and showOverlay and attachToParent add
 * that view without a null check. The view goes either into a system window through WindowManager
 * or into a caller's ViewGroup; the stored parentView decides which one removeBoostView detaches
 * it from. For each app, callers use showAppKill to slide in the icon and fill the ring, then
 * animateAppKill to pass the icon to KillAnimView.
 */
package com.smart.clean.ui.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.Refreshable;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.view.widgets.CycleProgressView;
import com.smart.clean.ui.view.widgets.PowerBoostView;
import com.smart.utils.log.Logger;

import boost.anim.KillAnimView;

public class PowerBoostViewUtils {
    private static String TAG = "PowerBoostViewUtils";
    /**
     * Fetched lazily in showOverlay; stays null on the attachToParent path.
     */
    private WindowManager windowManager;

    public PowerBoostView boostView;

    private KillAnimView killAnimView;
    private ImageView appIconView;
    private View animIconLayout;
    private TextView appNameView;
    private CycleProgressView progressView;
    private TextView appPositionView;
    /**
     * Built on the first showAppKill and reused for every later app.
     */
    private ValueAnimator progressAnimator;
    /**
     * Set only by showOverlay; showAppKill falls back to 1080 pixels while it is 0.
     */
    private int screenWidth;
    /**
     * Refreshed on every removeBoostView call, including the one from the close button.
     */
    private Refreshable listener;
    /**
     * When set, removal goes through this parent instead of the window manager.
     */
    private ViewGroup parentView;

    public void showOverlay(Context context) {
        // The application context keeps the window manager and metrics independent of any
        // activity's lifetime.
        context = context.getApplicationContext();

        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        // An already attached view is removed synchronously first so it can be added again with
        // fresh parameters.
        if (windowManager != null && boostView != null) {
            if (boostView.isAttached()) {
                windowManager.removeViewImmediate(boostView);
            }
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics != null) {
            screenWidth = metrics.widthPixels;
        }

        // TYPE_PHONE below API 19, TYPE_TOAST from 19 on.
        int type = WindowManager.LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT < 19) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Full screen, drawn translucent from the top, and not focusable, so the window does not
        // take key input.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        param.gravity = Gravity.TOP;
        // View.isAttachedToWindow exists only from API 19, so older devices add the view without
        // that check.
        if (Build.VERSION.SDK_INT < 19) {
            windowManager.addView(boostView, param);
        } else if (Build.VERSION.SDK_INT >= 19 && !boostView.isAttachedToWindow()) {
            windowManager.addView(boostView, param);
        }
    }

    public void initBoostView(Context context, String funSource, Refreshable listener) {
        this.listener = listener;
        context = context.getApplicationContext();
        // Inflation and child lookups happen once; later calls only replace the listener.
        if (boostView == null) {
            boostView = (PowerBoostView) LayoutInflater.from(context)
                    .inflate(R.layout.v_powerful_boost, null, false);

            boostView.setBackgroundResource(R.color.colorAccent);
            appIconView = (ImageView) boostView.findViewById(R.id.app_icon);
            animIconLayout = boostView.findViewById(R.id.anim_icon_layout);
            appNameView = (TextView) boostView.findViewById(R.id.app_name);
            appPositionView = (TextView) boostView.findViewById(R.id.app_position);
            progressView = (CycleProgressView) boostView.findViewById(R.id.splash_progress);
            progressView.setProgress(0);
            AppCompatImageView closeButton = (AppCompatImageView) boostView.findViewById(R.id.close);
            closeButton.setClickable(true);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing goes through removeBoostView, so the listener is refreshed as on any
                    // other removal.
                    removeBoostView("cancel power boost");
                }
            });
            killAnimView = new KillAnimView(context);
            boostView.addView(killAnimView);
            boostView.setEnabled(true);
        }
    }

    public void attachToParent(ViewGroup parentView) {
        if (parentView != null) {
            this.parentView = parentView;
            if (Build.VERSION.SDK_INT < 19) {
                parentView.addView(boostView);
            } else if (Build.VERSION.SDK_INT >= 19 && !boostView.isAttachedToWindow()) {
                parentView.addView(boostView);
            }
        }
    }

    public void showAppKill(RunningAppInfo info, int killedCount, int total) {
        Logger.log(TAG, "showAppKill");

        if (info != null) {
            if (appIconView != null) {
                info.loadIcon(appIconView);
                appIconView.setAlpha(1f);
                // Resets alpha, translation and scale so values left on this icon by an earlier
                // animation do not carry over to the next app.
                appIconView.setTranslationX(0f);
                appIconView.setTranslationY(0f);
                appIconView.setScaleX(1f);
                appIconView.setScaleY(1f);
            }
            if (appNameView != null) {
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText(info.appName);
            }

            if (appPositionView != null) {
                // killedCount is zero-based: killedCount 0 with total 5 shows 1/5.
                appPositionView.setText((new StringBuffer("")).append(killedCount + 1).append("/").append(total).toString());
            }
            if (progressAnimator == null) {
                // Fills the progress ring from 0 to 100 over 500 ms, slowing toward the end.
                progressAnimator = ValueAnimator.ofInt(0, 100);
                progressAnimator.setDuration(500);
                progressAnimator.setInterpolator(new DecelerateInterpolator());
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (progressView != null) {
                            progressView.setProgress((Integer) animation.getAnimatedValue());
                        }
                    }
                });
            }

            if (screenWidth == 0) {
                screenWidth = 1080;
            }
            // The icon layout starts one screen width to the right and accelerates to its rest
            // position, e.g. from 1080 px to 0 in 500 ms; the ring fills only after it lands, so
            // each app takes about one second.
            ObjectAnimator pivotXAnimator = ObjectAnimator.ofFloat(animIconLayout, View.TRANSLATION_X, screenWidth, 0f);
            pivotXAnimator.setInterpolator(new AccelerateInterpolator());
            pivotXAnimator.setDuration(500);
            pivotXAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (progressAnimator != null) {
                        progressAnimator.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            pivotXAnimator.start();
        }
    }

    public void removeBoostView(String funSource) {
        Logger.log(TAG, "removeBoostView------" + funSource);
        try {
            // The listener is called first, even when the view is not attached.
            if (listener != null) {
                listener.refresh();
            }
            if (boostView != null && boostView.isAttached()) {
                if (parentView != null) {
                    parentView.removeView(boostView);
                } else if (windowManager != null) {
                    // The window path uses plain removeView here, not the immediate variant that
                    // showOverlay uses.
                    windowManager.removeView(boostView);
                }
            }
        } catch (Exception e) {
            // Any removal failure is logged and swallowed, so callers never see it.
            Logger.log(TAG, "removeBoostView------" + e.toString());
        }
    }

    public boolean isShowing() {
        return boostView != null && boostView.isAttached();
    }

    public void animateAppKill() {
        Logger.log(TAG, "animAppKill");
        // Does nothing before initBoostView, since killAnimView is created there; the name is made
        // invisible but keeps its layout space, and the ring is reset for the next app.
        if (killAnimView != null) {
            if (appIconView != null) {
                killAnimView.setAppIcon(appIconView);
            }
            if (appNameView != null) {
                appNameView.setVisibility(View.INVISIBLE);
            }
            if (progressView != null) {
                progressView.setProgress(0);
            }
        }
    }
}
