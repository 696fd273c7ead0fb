/*
 * Builds a non-cancellable alert with one button that reads the package name from the current
 * remote configuration and opens its store listing. The click handler is attached in an on-show
 * listener and replaces the button's own handling, so pressing it launches the store without
 * dismissing the dialog.
 */
package com.smart.clean.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.utils.remoteconf.config.ForceUpdateConfigure;

/**
 * The forced update: it can't be dismissed, and its button opens the store page of the package that
 * the remote config names.
 */
public class UpdateDialogFragment extends DialogFragment {

    public static UpdateDialogFragment newInstance() {
        return new UpdateDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelling off, neither the back key nor a touch outside closes the dialog.
        setCancelable(false);
        final DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pkg = ForceUpdateConfigure.getCurrentConfigure().packageName;
                        try {
                            // The market scheme is tried first; if no app handles it, the same
                            // listing opens through the web URL.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
                        }
                    }
                };
        // The null listener only creates the button; its click behaviour is set once the dialog is
        // shown.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.update_dialog_title)
                .setMessage(R.string.update_dialog_msg)
                .setPositiveButton(R.string.update_dialog_btn, null)
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The button exists only after the dialog is shown, so its listener is set here
                // and not in the builder.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateListener.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
        });
        return alertDialog;
    }
}
