/*
 * Builds an alert whose cancel button only dismisses it. The confirm button saves the disabled
 * setting and posts an event on the default EventBus, instead of closing an activity itself.
 */
package com.smart.clean.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.event.HideSmartLockEvent;
import com.smart.clean.ui.settings.AppSettings;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks to turn off the charging lock screen. Turning it off also closes the lock screen.
 */
public class DisableLockDialog extends DialogFragment {

    public static DisableLockDialog newInstance() {
        return new DisableLockDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancel gets a null listener, so it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.disable_lock_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.disable_lock_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AppSettings(getActivity()).setScreenLockEnabled(false);
                        // Whatever subscribes to this event closes the lock screen, since the
                        // dialog holds no reference to it; the setting is saved before the post.
                        EventBus.getDefault().post(new HideSmartLockEvent());
                    }
                })
                .create();
    }
}
