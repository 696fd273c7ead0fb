/*
 * Stand-in for Google Tag Manager's ContainerHolder. With no server to ask, refresh() reads the
 * default container again and hands it to the available-listener.
 */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final TagManager tagManager;
    private final int defaultContainerResourceId;
    private Container container;
    private ContainerAvailableListener listener;

    ContainerHolder(TagManager tagManager, int defaultContainerResourceId) {
        this.tagManager = tagManager;
        this.defaultContainerResourceId = defaultContainerResourceId;
        container = tagManager.readDefaultContainer(defaultContainerResourceId);
    }

    public Status getStatus() {
        return new Status(container != null);
    }

    public Container getContainer() {
        return container;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike Tag Manager's network refresh, this stub rereads the shipped default container and
     * calls the listener at once, inside refresh.
     */
    public void refresh() {
        Container fresh = tagManager.readDefaultContainer(defaultContainerResourceId);
        if (fresh != null) {
            container = fresh;
            if (listener != null) {
                listener.onContainerAvailable(this, TagManager.DEFAULT_CONTAINER_VERSION);
            }
        }
    }
}
