/*
 * Percent-sized relative layout that records whether it is attached to a window and exposes that
 * flag through isAttached, which also logs it.
 */
package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.util.Log;

public class PowerBoostView extends PercentRelativeLayout {

    public static final String TAG = PowerBoostView.class.getSimpleName();

    /**
     * False until the first attach, and false again after each detach.
     */
    private boolean attached = false;

    public PowerBoostView(Context context) {
        super(context);
    }

    public PowerBoostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerBoostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isAttached() {
        Log.d(TAG, "isAttached = " + attached);
        return attached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }
}
