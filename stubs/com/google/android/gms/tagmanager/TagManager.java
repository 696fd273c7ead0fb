/*
 * Stand-in for Google Tag Manager's TagManager. It asks no server: both loads answer with the
 * default container whose raw resource id the caller hands in (a JSON object of key to value).
 * A resource that can't be read gives a holder whose status fails.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class TagManager {
    static final String DEFAULT_CONTAINER_VERSION = "default";

    private static TagManager instance;
    private final Context context;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public PendingResult<ContainerHolder> loadContainerDefaultOnly(String containerId, int defaultContainerResourceId) {
        return new PendingResult<>(new ContainerHolder(this, defaultContainerResourceId));
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return new PendingResult<>(new ContainerHolder(this, defaultContainerResourceId));
    }

    Container readDefaultContainer(int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new Container(new JSONObject(out.toString("UTF-8")), System.currentTimeMillis());
        } catch (Exception e) {
            return null;
        }
    }
}
