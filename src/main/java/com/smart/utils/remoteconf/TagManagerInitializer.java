/*
 * Loads the remote config container through Tag Manager and stores each resulting holder in
 * ConfContainerHolderSingleton. Until a prefer-non-default load has succeeded once, init also
 * starts a default-only load from the defId resource. Both callbacks store their holder, so
 * whichever completes last is the one getters read. A successful non-default load records a flag
 * in shared preferences. Each successful holder gets a listener that posts ConfigRefreshEvent on
 * the EventBus whenever a container becomes available.
 */
package com.smart.utils.remoteconf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.smart.utils.events.ConfigRefreshEvent;
import com.smart.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class TagManagerInitializer {
    private static final String TAG = "TagManagerInitializer";
    /**
     * Preference file and key for the flag recording that a prefer-non-default load has succeeded.
     */
    private static final String PREFS_NAME = "gtmConf";
    private static final String KEY_NON_DEFAULT_SUCCEED = "non_default_succeed";

    /**
     * Each call starts new loads and replaces the stored holder when they finish, so callers
     * normally run it once at startup.
     */
    public static void init(final Context appCtx, String containerId, int defId) {
        final TagManager tagManager = TagManager.getInstance(appCtx);

        // Mode 0 is MODE_PRIVATE. The flag persists across launches; once it is set, later inits
        // skip the default-only load.
        final SharedPreferences sp = appCtx.getSharedPreferences(PREFS_NAME, 0);
        boolean hasSucceed = sp.getBoolean(KEY_NON_DEFAULT_SUCCEED, false);

        // Runs only until a prefer-non-default load has succeeded once.
        if (!hasSucceed) {

            tagManager.loadContainerDefaultOnly(containerId, defId).setResultCallback(new ResultCallback<ContainerHolder>() {
                @Override
                public void onResult(ContainerHolder containerHolder) {
                    Logger.log(TAG, "load default >>>>>> onResult");
                    // Stored even when loading failed; the singleton's status check then sends its
                    // getters to their fallbacks.
                    ConfContainerHolderSingleton.setContainerHolder(containerHolder);
                    if (!containerHolder.getStatus().isSuccess()) {
                        Logger.log(TAG, "load default >>>>>> failure loading container");
                    } else {

                        // Only successful holders get a listener; a failed holder gets none and
                        // stays as stored.
                        containerHolder.setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener() {
                            @Override
                            public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
                                Logger.log(TAG, "load default >>>>>> onContainerAvailable version:" + containerVersion);
                                // Posts only when the holder actually has a container to read.
                                if (null != containerHolder.getContainer()) {
                                    EventBus.getDefault().post(new ConfigRefreshEvent());
                                }
                            }
                        });
                    }
                }
            });
        }

        // Runs on every init, even once the flag is set, so each launch can pick up a newer
        // container.
        tagManager.loadContainerPreferNonDefault(containerId, defId).setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                Logger.log(TAG, "load prefer non default >>>>>> onResult");
                ConfContainerHolderSingleton.setContainerHolder(containerHolder);
                if (!containerHolder.getStatus().isSuccess()) {
                    Logger.log(TAG, "load prefer non default >>>>>> failure loading container");
                } else {
                    try {
                        // apply() writes in the background; the catch keeps a preferences error
                        // from skipping the listener registration below.
                        sp.edit().putBoolean(KEY_NON_DEFAULT_SUCCEED, true).apply();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    containerHolder.setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener() {
                        @Override
                        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
                            Logger.log(TAG,
                                    "load prefer non default >>>>>> onContainerAvailable version:" + containerVersion);
                            if (null != containerHolder.getContainer()) {
                                // Same event as the default load posts, so subscribers cannot tell
                                // which load produced the container.
                                EventBus.getDefault().post(new ConfigRefreshEvent());
                            }
                        }
                    });
                }
            }
        });

    }
}
