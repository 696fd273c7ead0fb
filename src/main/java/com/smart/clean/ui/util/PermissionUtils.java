/*
 * Permission helpers: a full-screen overlay guide that shows a message and animates a hand toward
 * a switch, a ROM check based on build.prop keys, and app-ops checks for usage-stats and overlay
 * access. The guide is added straight to the window manager and removed by a tap, any key, the
 * confirm button or a three-second timeout, all through removeGuideView, which checks attachment
 * first. needsOverlayPermission combines the ROM check with canDrawOverlayViews.
 */
package com.smart.clean.ui.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PermissionUtils {

    /**
     * Builds the guide from the application context, not the passed one. new Handler() binds to
     * the calling thread's Looper, so this must be called on a thread that has one, normally the
     * main thread.
     */
    public static void showPermissionGuide(final Context context, String guideMsg) {
        final Context c = context.getApplicationContext();
        final WindowManager windowManager =
                (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

        final RelativeLayout guideView =
                (RelativeLayout) LayoutInflater.from(c).inflate(R.layout.v_guide_permission, null, false);
        // The view must be focusable to receive key events; the window flags below leave out
        // FLAG_NOT_FOCUSABLE for the same reason.
        guideView.setFocusable(true);
        guideView.setFocusableInTouchMode(true);
        guideView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.log("PermissionUtils", "onkey keyCode = " + keyCode + "KeyEvent = " + event.getAction());
                removeGuideView(windowManager, guideView);
                // Any key removes the guide, and only Back is reported as consumed. onKey fires
                // for both key down and key up, but the second removal finds nothing attached and
                // does nothing.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        TextView msgTextView = (TextView) guideView.findViewById(R.id.guide_msg);
        msgTextView.setText(guideMsg);

        Button confirmBtn = (Button) guideView.findViewById(R.id.confirm_button);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeGuideView(windowManager, guideView);
            }
        });

        final ImageView handView = (ImageView) guideView.findViewById(R.id.hand_view);
        final Switch guideSwitch = (Switch) guideView.findViewById(R.id.guide_switch);
        // Waits for the first draw pass, so the hand's measured height is known; the listener
        // removes itself so the animation starts only once.
        handView.getViewTreeObserver().
                addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        handView.getViewTreeObserver().removeOnPreDrawListener(this);

                        int h = handView.getMeasuredHeight();

                        // Moves the hand from -h/2 to h/4 while fading it in over one second;
                        // h=100 gives -50 to 25 px. When the animation ends, the switch is set on
                        // to show the result.
                        PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat("translationX", -h / 2, h / 4);
                        PropertyValuesHolder translateA = PropertyValuesHolder.ofFloat("alpha", 0, 1);
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(handView, translateX, translateA);

                        animator.setDuration(1000);
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                guideSwitch.setChecked(true);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });

                        animator.start();

                        return true;
                    }
                });
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeGuideView(windowManager, guideView);
            }
        });

        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ?
                WindowManager.LayoutParams.TYPE_PHONE :
                WindowManager.LayoutParams.TYPE_TOAST;
        // Covers the whole screen and leaves out FLAG_NOT_FOCUSABLE, so the guide can take the key
        // focus its listener needs.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // If addView fails, the error is only logged; the timed removal later finds nothing
        // attached and does nothing.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !guideView.isAttachedToWindow())) {
                //add view
                windowManager.addView(guideView, layoutParams);
            }
        } catch (Exception e) {
            Logger.log("PermissionUtils", "ADD VIEW EXCEPTION:" + e.toString());
        }

        // Removes the guide after three seconds if the user has not dismissed it already.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeGuideView(windowManager, guideView);
            }
        }, 3 * 1000);
    }

    /**
     * Keys whose presence in build.prop makes isMiuiRom return true.
     */
    static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * True as soon as any one of the three keys exists, whatever its value; an unreadable
     * build.prop gives false.
     */
    public static boolean isMiuiRom() {
        Properties prop = loadBuildProp();
        if (prop == null) {
            return false;
        }

        return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
    }

    /**
     * Below Lollipop it returns true without checking. From Lollipop on, only MODE_ALLOWED counts,
     * so MODE_DEFAULT means no access, and any exception also gives false.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        boolean canAccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(
                        Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        appInfo.uid, appInfo.packageName);
                canAccess = (mode == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                Logger.log("PermissionUtils", e.toString());
            }
        } else {
            canAccess = true;
        }
        return canAccess;
    }

    /**
     * Loads build.prop from the system root directory; any IOException, such as an unreadable
     * file, gives null.
     */
    private static Properties loadBuildProp() {
        try {
            InputStream is = new FileInputStream(new File(
                    Environment.getRootDirectory(), "build.prop"));
            Properties prop = new Properties();
            prop.load(is);
            is.close();
            return prop;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Removes the view only while it is attached. Before KitKat, where isAttachedToWindow does not
     * exist, a non-null handler serves as the attached test. Repeated calls from the tap, key,
     * button and timeout paths do nothing after the first.
     */
    private static void removeGuideView(WindowManager windowManager, RelativeLayout guideView) {
        if (windowManager == null || guideView == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && guideView.isAttachedToWindow()) {
            windowManager.removeView(guideView);
        } else if (guideView.getHandler() != null) {
            windowManager.removeView(guideView);
        }
    }

    /**
     * The floating window needs the overlay permission on MIUI and from API 26 on; true while it
     * lacks it there.
     */
    public static boolean needsOverlayPermission(Context context) {
        return (isMiuiRom() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !canDrawOverlayViews(context);
    }

    /**
     * Below API 23 it returns true without checking. Otherwise it reads the system alert window
     * app op for this process's uid; only MODE_ALLOWED counts, and any exception is logged and
     * gives false.
     */
    public static boolean canDrawOverlayViews(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            try {
                AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getApplicationContext().getPackageName());
                Logger.log("PermissionUtils", "canDrawOverlayViews mode:" + mode);
                return mode == AppOpsManager.MODE_ALLOWED;

            } catch (Exception e) {
                Logger.logError("PermissionUtils", "canDrawOverlayViews EXCEPTION:" + e.toString());
                return false;
            }
        }
    }

}
