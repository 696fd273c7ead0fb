/*
 * Ad row that uses only the views BaseAdHolder finds, with nothing added.
 */
package com.smart.clean.ui.view.card;

import android.view.View;

public class SimpleAdHolder extends BaseAdHolder {
    public SimpleAdHolder(View itemView) {
        super(itemView);
    }
}
