/*
 * Shows one floating overlay with the device's RAM use as a percent ring, or the CPU temperature
 * when cooler mode is on, and lets the user drag it or tap it. init must run first, because it
 * stores the context, settings and window manager that show, hide, position saving and touch
 * handling all use. show adds the view and starts a Timer that reads memory on its own thread
 * every two seconds, stores the percent and posts a message, so refreshView updates the views on
 * the main thread. A drag moves the window; on release it slides to the nearer side edge and saves
 * that spot, while a tap opens HMActivity. meetsCondition separately checks remote config filters
 * against stored attribution values.
 */
package com.smart.clean.ui.util;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.CpuTemperatureMonitor;
import com.smart.clean.mod.memory.MemoryScanner;
import com.smart.clean.ui.act.HMActivity;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.view.widgets.CycleProgressView;
import com.smart.utils.AdUtils;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.smart.utils.remoteconf.config.FloatingWindowConfigure;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the touch listener of the inflated root view; the saved position, timer and
 * views all live on the one instance, so they carry over between show and hide calls.
 */
public class FloatingWindowManager implements View.OnTouchListener {
    private final int blueColor = Color.parseColor("#4185f2");
    private final int orangeColor = Color.parseColor("#ff9736");
    private final int redColor = Color.parseColor("#ea1a62");
    private static FloatingWindowManager instance;
    /**
     * When true and the hot layout is visible, refreshView shows the temperature instead of the
     * ring, and a tap routes to Cooler instead of Boost.
     */
    private boolean coolerMode = false;

    private FloatingWindowManager() {
    }

    /**
     * Creates the instance on the first call; later calls return the same object, and show does
     * nothing until init has been called on it.
     */
    public static FloatingWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatingWindowManager();
        }

        return instance;
    }

    /**
     * Slides the window's x from start to end over one second, slowing down, and updates the
     * layout on each frame. Example: a release at x=700 on a 1080 px wide screen animates 700 to
     * 1080.
     */
    private void playEndAnimation(float start, float end) {
        Logger.log("FloatingWindowUtil", "playEndAnimation:" + end);
        if (rootView == null) {
            Logger.log("FloatingWindowUtil", "null rootView!!!");
            return;
        }

        // Kept in a field so that ACTION_DOWN can cancel a slide that is still running when the
        // finger comes back.
        animator = ValueAnimator.ofFloat(start, end);
        Logger.log("FloatingWindowUtil", "endPressAnimation  start:" + start + "end:" + end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float updateX = (float) animation.getAnimatedValue();
                if (layoutParams != null && windowManager != null) {
                    layoutParams.x = (int) updateX;
                    try {
                        // The window manager throws IllegalArgumentException when the view is no
                        // longer attached, for example after hide removed it mid-slide, so that
                        // frame is only logged.
                        windowManager.updateViewLayout(rootView, layoutParams);
                    } catch (IllegalArgumentException e) {
                        Logger.log("FloatingWindowUtil", e.toString());
                    }
                }
            }
        });
        // The end value is stored at once, not when the animation finishes, so a slide cut short
        // by a new touch still leaves the edge position saved.
        if (settings != null) {
            settings.setFloatingPosition((int) end, layoutParams.y);
        }
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        animator.setInterpolator(interpolator);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Picks the ring color by threshold: below 60 blueColor, 60 to 79 orangeColor, 80 and above
     * redColor. For example, 72 gives orange and 80 gives red.
     */
    private void refreshView(int ramPercent) {
        if (percentText != null) {
            percentText.setText(String.valueOf(ramPercent));
        }

        if (progressView != null) {
            int color = blueColor;
            if (ramPercent >= 80) {
                color = redColor;
            } else if (ramPercent >= 60) {
                color = orangeColor;
            }
            progressView.setFillColor(color);

            progressView.setProgress(ramPercent);
        }

        // In cooler mode it reads the CPU temperature on every refresh and hides the ring with
        // INVISIBLE, which keeps its space; normal mode removes the hot layout with GONE.
        if (context != null && hotLayout != null && progressView != null) {
            if (coolerMode) {
                temperatureText.setText(TemperatureUtils.formatTemperature(context,
                        CpuTemperatureMonitor.getInstance().getCpuTemperature(), false));
                hotLayout.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
            } else {
                hotLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set by init; while it is null, show returns at once.
     */
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout rootView;
    private TextView percentText;
    private LinearLayout hotLayout;
    private TextView temperatureText;
    private CycleProgressView progressView;
    private ActivityManager.MemoryInfo memoryInfo;
    /**
     * Written on the Timer thread and read on the main thread when the handler runs refreshView.
     */
    private int ramPercent;
    /**
     * isShowing treats a non-null timer as showing; show sets it only after adding the view, and
     * hide cancels and clears it.
     */
    private Timer timer;
    private final int refreshWhat = 1;
    /**
     * Bound to the main looper, so refreshView's view updates run on the UI thread even though the
     * timer thread posts the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshWhat:
                    refreshView(ramPercent);
                    break;
            }

        }
    };


    /**
     * Runs on the Timer thread. When memory info is null, that tick changes nothing and posts no
     * refresh.
     */
    private void updateRamPercent() {
        memoryInfo = MemoryScanner.INSTANCE.getMemoryInfo();
        if (memoryInfo != null) {
            ramPercent = MemoryUtils.memoryPercent(memoryInfo);
            handler.sendEmptyMessage(refreshWhat);
        }
    }

    /**
     * A value of -1 marks an axis with no stored position; both fields are static and reloaded
     * from settings on each show.
     */
    private static int savedX;
    private static int savedY;

    private final float heightRatio = 0.5f;


    /**
     * touchSlop is 8 dp converted to pixels, the distance a finger must move before a touch counts
     * as a drag.
     */
    public void init(Context context) {
        Logger.log("FloatingWindowUtil", "init");
        this.context = context;
        settings = new AppSettings(this.context);
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        touchSlop = AdUtils.dpToPx(this.context, 8.0f);
    }

    /**
     * Refreshes at once with the last stored percent, so the switch appears without waiting for
     * the next timer tick.
     */
    public void setCoolerMode(boolean coolerMode) {
        this.coolerMode = coolerMode;
        refreshView(ramPercent);
    }

    public boolean isShowing() {
        return timer != null;
    }

    /**
     * Every gate must pass: context set, remote config on, user setting on, not already showing.
     * On API 25 the window is never shown; from API 26 it needs the overlay permission.
     */
    public void show() {
        if (context == null) {
            return;
        }

        if (!FloatingWindowConfigure.enableFloatingWindow()) {
            Logger.log("FloatingWindowUtil", "tag function floating disable");
            return;
        }

        if (!new AppSettings(context).isFloatingWindowEnabled()) {
            Logger.log("FloatingWindowUtil", "setting floating disable");
            return;
        }

        if (isShowing()) {
            Logger.log("FloatingWindowUtil", "already showing");
            return;
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            Logger.log("FloatingWindowUtil", "sdk 25 not support two toast");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !PermissionUtils.canDrawOverlayViews(context)) {
            Logger.log("FloatingWindowUtil", "no overlay permission");
            return;
        }

        Logger.log("FloatingWindowUtil", "show floating");

        // The views are inflated once and reused; hide removes the view from the window but keeps
        // these references for the next show.
        if (rootView == null) {
            rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.v_floating_window, null, false);
            rootView.setOnTouchListener(this);
            percentText = (TextView) rootView.findViewById(R.id.ram_percent);
            hotLayout = (LinearLayout) rootView.findViewById(R.id.hot);
            temperatureText = (TextView) rootView.findViewById(R.id.temperature_right);
            progressView = (CycleProgressView) rootView.findViewById(R.id.ram_progress);
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Uses TYPE_PHONE before KitKat, TYPE_TOAST from KitKat up and, from API 26, where apps
        // may no longer use either, TYPE_APPLICATION_OVERLAY. The window never takes focus and
        // lets touches outside it through.
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_PHONE
                : Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_TOAST
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        //调整悬浮窗口至左上角，便于调整坐标
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        //获取上次记录的悬浮窗的位置
        if (settings != null) {
            // The saved position is read again on every show, so a position changed through
            // settings takes effect here.
            int[] position = settings.getFloatingPosition();
            savedX = position[0];
            savedY = position[1];
        }
        // Defaults for -1: x goes to 0, the left edge, and y to 40% of the screen height, e.g. 960
        // px on a 2400 px tall screen.
        if (savedX != -1) {
            layoutParams.x = savedX;
        } else {
            layoutParams.x = 0;
        }
        if (savedY != -1) {
            layoutParams.y = savedY;
        } else {
            layoutParams.y = (int) (dm.heightPixels * 0.4);
        }

        // Writes the position back, so a default chosen here becomes the stored one.
        if (settings != null) {
            settings.setFloatingPosition(layoutParams.x, layoutParams.y);
        }

        // From KitKat on, the view is added only when it is not already attached. The timer starts
        // only after a successful add, first reading memory after 500 ms and then every 2000 ms.
        if (windowManager != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && rootView != null && !rootView.isAttachedToWindow()))) {
            windowManager.addView(rootView, layoutParams);
            //重新设置位置，改变悬浮窗的位置
            windowManager.updateViewLayout(rootView, layoutParams);

            rootView.setOnTouchListener(this);

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateRamPercent();
                }
            }, 500, 2000);
        }
    }


    /**
     * Acts only while the timer exists: it cancels the timer first so no further reads are posted,
     * then removes the view if it is attached.
     */
    public void hide() {
        Logger.log("FloatingWindowUtil", "stopFloatingWindow");
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (windowManager != null && rootView != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && rootView.isAttachedToWindow()))) {
                windowManager.removeView(rootView);
            }
        }
    }

    private AppSettings settings;

    /**
     * Passes only when the config is enabled, its maxVersionCode is -1 or at least 10, and both
     * filters match. A null filter accepts anything. A non-null filter needs an entry equal to the
     * stored value ignoring case, so a null stored value or an empty filter never matches.
     * Example: filter [Organic] with stored "organic" matches.
     */
    public boolean meetsCondition() {
        boolean isConditionMatch = false;
        FloatingWindowConfigure config = FloatingWindowConfigure.getCurrentConfigure();
        Logger.log("FloatingWindowUtil", "--------checkIfMeetCondition:" + config);

        if (config.enable && (config.maxVersionCode == -1 || 10 <= config.maxVersionCode)) {
            String attribute = null;
            if (settings != null) {
                attribute = settings.getAfStatus();
            }
            String mediaSource = null;
            if (settings != null) {
                mediaSource = settings.getAfMediaSource();
            }
            Logger.log("FloatingWindowUtil", "attribute:" + attribute + ", mediaSource:" + mediaSource);

            boolean isAttrMatch = false;
            boolean isMediaSource = false;

            if (null != config.attributeFilter) {
                for (String status : config.attributeFilter) {
                    if (status != null && attribute != null
                            && status.toLowerCase().equals(attribute.toLowerCase())) {
                        isAttrMatch = true;
                        break;
                    }
                }
            } else {
                isAttrMatch = true;
            }
            // The media source is checked only after the attribute matched; otherwise both flags
            // stay false.
            if (isAttrMatch) {
                if (null == config.mediaSourceFilter) {
                    isMediaSource = true;
                } else {
                    for (String source : config.mediaSourceFilter) {
                        if (source != null && mediaSource != null
                                && source.toLowerCase().equals(mediaSource.toLowerCase())) {
                            isMediaSource = true;
                            break;
                        }
                    }
                }
            }

            Logger.log("FloatingWindowUtil", "isAttrMatch:" + isAttrMatch + ", isMediaSource:" + isMediaSource);
            isConditionMatch = isAttrMatch && isMediaSource;
        }

        return isConditionMatch;
    }

    private int touchSlop;
    /**
     * Raw screen coordinates taken at ACTION_DOWN, used to measure drag distance against
     * touchSlop.
     */
    float startX;
    float startY;
    float rawX;
    float rawY;
    private ValueAnimator animator;
    /**
     * Set once movement passes the slop and cleared on the next down or up, so it decides whether
     * a release is a tap or the end of a drag.
     */
    private boolean dragged = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != rootView) {
            return false;
        }

        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            // Records the start point, resets the drag flag and cancels any running edge slide so
            // the finger takes over. Returning true keeps the move and up events coming to this
            // listener.
            case MotionEvent.ACTION_DOWN:
                startX = rawX;
                startY = rawY;
                dragged = false;
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                Logger.log("FloatingWindowUtil", "============>down-----startX:" + startX + "   startY:" + startY);
                return true;
            case MotionEvent.ACTION_UP:
                Logger.log("FloatingWindowUtil", "======================>up");
                if (!dragged) {
                    Intent intent = new Intent();
                    if (coolerMode && hotLayout.getVisibility() == View.VISIBLE) {
                        Analytics.trackEvent(context, "Cooler");
                        intent.setClass(context, HMActivity.class);
                        intent.putExtra("intent_goto", "Cooler");
                    } else {
                        Analytics.trackEvent(context, "Boost");
                        intent.setClass(context, HMActivity.class);
                        intent.putExtra("intent_goto", "Boost");
                    }
                    // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                    // non-Activity context such as the one stored by init.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("entry_point", "FloatingWindow");
                    context.startActivity(intent);
                } else {
                    dragged = false;
                    //自动吸附最近的屏幕边缘
                    DisplayMetrics metrix = context.getResources().getDisplayMetrics();
                    Logger.log("FloatingWindowUtil", "X:" + layoutParams.x + "   width:" + metrix.widthPixels);
                    // Snaps to the nearer edge by comparing x with half the width. With a width of
                    // 1080, x=600 goes to 1080 and x=540 goes to 0, so a tie goes left.
                    if (layoutParams.x > metrix.widthPixels / 2) {
                        playEndAnimation(layoutParams.x, metrix.widthPixels);
                    } else {
                        playEndAnimation(layoutParams.x, 0);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragged) {
                }
                // The slop is checked per axis. With a slop of 24 px, moving 20 px across and 30
                // px down counts as a drag. Once set, the flag stays set until the finger lifts.
                if (Math.abs(rawY - startY) > touchSlop
                        || Math.abs(rawX - startX) > touchSlop) {
                    dragged = true;
                }
                if (dragged && layoutParams != null && windowManager != null) {
                    // Centers the window on the finger, e.g. rawX 500 with a width of 120 gives
                    // x=440; the width and height are halved with integer division.
                    layoutParams.x = (int) (rawX - (rootView.getWidth() / 2));
                    layoutParams.y = (int) (rawY - (rootView.getHeight() / 2));
                    Logger.log("FloatingWindowUtil", event.getX() + "  rawX:" + rawX + "   X:" + layoutParams.x + "   y:" + layoutParams.y);

                    try {
                        windowManager.updateViewLayout(rootView, layoutParams);
                    } catch (IllegalArgumentException e) {
                        Logger.log("FloatingWindowUtil", e.toString());
                    }
                }
                return true;
            // Other actions, such as cancel, are not consumed and leave the drag state unchanged.
            default:
                return false;
        }
    }


}
