/*
 * Replacement for thoughtbot's expandable-check-recyclerview (served by no registry), on top of
 * the real expandablerecyclerview: a child row whose click acts as a click on its Checkable view
 * (toggling it and calling the view's own click listener) and reports the new state to the adapter.
 */
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public abstract class CheckableChildViewHolder extends ChildViewHolder implements View.OnClickListener {

    public interface OnChildCheckedListener {
        void onChildCheckChanged(boolean checked, int flatPosition);
    }

    private OnChildCheckedListener listener;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract Checkable getCheckable();

    public void setOnChildCheckedListener(OnChildCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Checkable checkable = getCheckable();
        ((View) checkable).performClick();
        if (listener != null) {
            listener.onChildCheckChanged(checkable.isChecked(), getAdapterPosition());
        }
    }
}
