/*
 * Shows a custom alert dialog that names an app and offers two buttons. newInstance stores the
 * name in the fragment arguments, and onCreateDialog reads it back, inflates the layout and sets
 * the message with the name styled. The first button only closes the dialog; the second opens
 * LockMasterActivity, logs an analytics event and then closes it. However the dialog closes,
 * onDismiss then finishes the host activity.
 */
package com.smart.clean.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.lock.app.activities.LockMasterActivity;
import com.smart.utils.stats.Analytics;

public class AppInstallDialog extends DialogFragment {

    /**
     * Filled from the arguments in onCreateDialog; buildMessage turns null into an empty string.
     */
    private String appName;

    /**
     * Needs the fragment attached, because it reads the context and resources. The name is
     * formatted into the message, and its first occurrence in the result gets the
     * NotificationCriticalInfo style. An empty name gets no span.
     */
    private SpannableStringBuilder buildMessage() {
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(getContext(), R.style.NotificationCriticalInfo);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (appName == null) {
            appName = "";
        }
        ssb.append(getResources().getString(R.string.dialog_app_install_content, appName));
        if (!TextUtils.isEmpty(appName)) {
            int start = ssb.toString().indexOf(appName);
            if (start >= 0) {
                ssb.setSpan(textAppearanceSpan, start, start + appName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    public static AppInstallDialog newInstance(String name) {
        AppInstallDialog dialog = new AppInstallDialog();
        Bundle bundle = new Bundle();
        // This key must match the one read back in onCreateDialog.
        bundle.putString("appName", name);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            appName = getArguments().getString("appName");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.d_app_install, null);

        TextView content = (TextView) v.findViewById(R.id.item_content);
        content.setText(buildMessage());

        builder.setView(v);
        v.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDestroyed() exists only from API 17, so older versions check only for a
                // non-null activity. dismissAllowingStateLoss avoids the exception a plain dismiss
                // throws after the activity has saved its state.
                if (getActivity() != null && (Build.VERSION.SDK_INT < 17 || (Build.VERSION.SDK_INT >= 17 && !getActivity().isDestroyed()))) {
                    if (getFragmentManager() != null) {
                        dismissAllowingStateLoss();
                    }
                }
            }
        });
        v.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LockMasterActivity.class));

                Analytics.logEvent("app_install", "btn_click_ok");

                if (getActivity() != null && (Build.VERSION.SDK_INT < 17 || (Build.VERSION.SDK_INT >= 17 && !getActivity().isDestroyed()))) {
                    if (getFragmentManager() != null) {
                        dismissAllowingStateLoss();
                    }
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            // getActivity() returns null once the fragment is detached; the resulting exception is
            // caught and ignored.
            getActivity().finish();
        } catch (Exception e) {
        }
    }
}
