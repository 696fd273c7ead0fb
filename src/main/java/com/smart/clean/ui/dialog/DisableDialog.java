/*
 * Builds an alert with a cancel button that only dismisses it and a confirm button that saves the
 * setting and then finishes the host activity.
 */
package com.smart.clean.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.settings.AppSettings;

/**
 * Asks to turn off auto boost, the feature that opens the fast boost screens by itself. Turning
 * it off also closes the screen.
 */
public class DisableDialog extends DialogFragment {

    public static DisableDialog newInstance() {
        return new DisableDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancel passes a null listener, so it just closes the dialog and leaves the setting as it
        // was.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.disable_auto_boost_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.disable_auto_boost_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AppSettings(getActivity()).setAutoBoostEnabled(false);
                        // The setting is written first, so it is stored before the host activity
                        // ends.
                        getActivity().finish();
                    }
                })
                .create();
    }
}
