/*
 * Wraps a row whose root view is itself a RelativeLayout and exposes it as container; any other
 * root type fails the cast.
 */
package com.smart.clean.ui.view.card;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

public class ContainerHolder extends RecyclerView.ViewHolder {
    public RelativeLayout container;

    public ContainerHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout) itemView;
    }
}
