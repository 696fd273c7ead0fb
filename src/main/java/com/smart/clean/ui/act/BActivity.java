/*
 * Serves as the shared base for the app's screens. A Handler on the constructing thread's looper
 * turns message 0 and message 3 into permission-guide prompts, and the RefreshEvent subscriber
 * feeds it message 0 with a 500 ms debounce. The ConfigRefreshEvent subscriber shows the
 * force-update dialog when the remote configuration asks for it. onResume and onPause pair
 * Facebook app-event activation with analytics page tracking, and onSaveInstanceState clears the
 * fragment manager's saved-state flag by reflection.
 */
package com.smart.clean.ui.act;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.bubble.shooter.casual.game.booster.R;
import com.facebook.appevents.AppEventsLogger;
import com.smart.clean.events.RefreshEvent;
import com.smart.clean.ui.dialog.UpdateDialogFragment;
import com.smart.clean.ui.util.PermissionUtils;
import com.smart.utils.events.ConfigRefreshEvent;
import com.smart.utils.log.Logger;
import com.smart.utils.remoteconf.config.ForceUpdateConfigure;
import com.smart.utils.stats.Analytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BActivity extends AppCompatActivity {

    protected Handler handler;

    private final String simpleName = getClass().getSimpleName();

    /**
     * Cached by notifyFragmentStateNotSaved after its first lookup; both this and
     * fragmentManagerObj must be non-null for the cached path to be taken.
     */
    private Method noteStateNotSavedMethod;
    private Object fragmentManagerObj;
    private String[] activityClassNames = {"Activity", "FragmentActivity"};


    public BActivity() {
        // Both prompts format their message with the app name from the litepal library's app_name
        // resource and use the application context; any other what value is ignored.
        this.handler = new Handler(Looper.myLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        PermissionUtils.showPermissionGuide(getApplicationContext(), getString(R.string.al_data_usage_guide_msg, getString(org.litepal.R.string.app_name)));
                        break;
                    case 3:
                        PermissionUtils.showPermissionGuide(getApplicationContext(), getString(R.string.notification_access_msg, getString(org.litepal.R.string.app_name)));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Looks the field up on the given class only and makes it accessible; a null class or a field
     * not declared there ends in NoSuchFieldException, which the caller's catch swallows.
     */
    private Field findDeclaredField(Class<?> objectClass, String fieldName)
            throws NoSuchFieldException {
        if (objectClass == null) {
            throw new NoSuchFieldException();
        }

        try {
            Field field = objectClass.getDeclaredField(fieldName);

            field.setAccessible(true);
            return field;
        } finally {
            objectClass.getSuperclass();
        }
    }


    /**
     * Walks from the object's runtime class up toward Object and returns the first declaration
     * with the given name and parameter types; Object itself is not searched, and null means no
     * match.
     */
    private Method findMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Class<?> objectClass = object.getClass();

        while (objectClass != Object.class) {
            try {
                Method method = objectClass.getDeclaredMethod(methodName, parameterTypes);

                return method;
            } catch (Exception e) {
                objectClass = objectClass.getSuperclass();
            }
        }
        return null;
    }

    /* 通过反射调用 FragmentManager 的 noteStateNotSaved */
    private void notifyFragmentStateNotSaved() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // After a successful lookup, later calls reuse the cached manager object and
                // method instead of repeating the reflection.
                if (noteStateNotSavedMethod != null && fragmentManagerObj != null) {
                    noteStateNotSavedMethod.invoke(fragmentManagerObj);
                    return;
                }

                Class<?> activityClass = getClass();

                // For BDActivity the walk visits BActivity, AppCompatActivity, then
                // FragmentActivity, where it stops, because the first match wins and
                // FragmentActivity sits below Activity.
                while (true) {
                    activityClass = activityClass.getSuperclass();
                    if (activityClassNames[0].equals(activityClass.getSimpleName())
                            || activityClassNames[1].equals(activityClass.getSimpleName())) {
                        break;
                    }
                }

                Field fragmentMgrField = findDeclaredField(activityClass, "mFragments");

                if (fragmentMgrField == null) {
                    return;
                }

                Object fragmentMgr = fragmentMgrField.get(this);
                this.fragmentManagerObj = fragmentMgr;

                if (fragmentMgr == null) {
                    return;
                }

                Method noteStateNotSavedMethod = findMethod(fragmentMgr, "noteStateNotSaved");
                this.noteStateNotSavedMethod = noteStateNotSavedMethod;

                if (noteStateNotSavedMethod == null) {
                    return;
                }

                // noteStateNotSaved clears the flag set while saving state, so fragment
                // transactions made afterwards, such as the update dialog's show, are not rejected
                // as state loss; any reflection failure is swallowed below.
                noteStateNotSavedMethod.invoke(fragmentMgr);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true whenever the configuration is enabled with a non-empty package name, even when
     * the dialog was not shown because the activity is finishing.
     */
    protected boolean showForceUpdateIfNeeded(){
        boolean result=false;
        final ForceUpdateConfigure currentConfigure = ForceUpdateConfigure.getCurrentConfigure();

        if(currentConfigure != null && currentConfigure.enable
                && !TextUtils.isEmpty(currentConfigure.packageName)) {
            if(!isFinishing()) {
                Analytics.logForceUpdateShown(this);
                FragmentManager fragmentManager = getSupportFragmentManager();
                UpdateDialogFragment updateDialog = UpdateDialogFragment.newInstance();
                updateDialog.show(fragmentManager, "update_dialog");
            }
            result=true;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 延迟显示使用情况访问权限引导
     */
    @Subscribe
    public void onEvent(RefreshEvent refreshEvent) {

        Handler myHandler;

        // Removing a pending message 0 before reposting it means a burst of events yields a single
        // guide, 500 ms after the last event.
        if ((myHandler = handler) != null) {
            if (myHandler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }


    /**
     * MAIN thread mode keeps the dialog's fragment transaction on the UI thread, whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigRefreshEvent configRefreshEvent) {
        Logger.debug(simpleName, "TagManagerInit" + configRefreshEvent);
        showForceUpdateIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);

        Analytics.onPagePause((Context) this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        AppEventsLogger.activateApp(this);
        Analytics.onPageResume((Context) this);
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super.onSaveInstanceState, which is what marks the fragment state as saved.
        notifyFragmentStateNotSaved();
    }
}
