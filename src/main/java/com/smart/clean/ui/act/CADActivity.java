/*
 * Shows an install or uninstall dialog for the app named in the launching intent, chosen by the
 * extra_dialog_type extra. onCreate only reads the extras and onResume does the showing. Each show
 * method first checks the fragment manager for its tag, so a resume does not stack a second copy.
 */
package com.smart.clean.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.smart.clean.ui.dialog.AppInstallDialog;
import com.smart.clean.ui.dialog.AppUninstallDialog;

public class CADActivity extends BActivity {
    /**
     * Set from the intent in onCreate. It stays null when there is no intent, and then onResume
     * shows nothing; any value other than the two dialog types also shows nothing.
     */
    String dialogType;
    String appName;

    DialogFragment dialog;

    private void showInstallDialog() {
        // isFinishing keeps a dialog off an activity that is closing, and the tag lookup stops an
        // open or restored install dialog from being shown twice.
        if (!isFinishing() && getSupportFragmentManager().findFragmentByTag("dialog_install") == null) {
            FragmentManager fm = getSupportFragmentManager();
            dialog = AppInstallDialog.newInstance(appName);
            dialog.show(fm, "dialog_install");
        }
    }

    private void showUninstallDialog() {
        // The same guards as the install dialog apply, under the separate dialog_uninstall tag.
        if (!isFinishing() && getSupportFragmentManager().findFragmentByTag("dialog_uninstall") == null) {
            FragmentManager fm = getSupportFragmentManager();
            dialog = AppUninstallDialog.newInstance(appName);
            dialog.show(fm, "dialog_uninstall");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            dialogType = intent.getStringExtra("extra_dialog_type");
            appName = intent.getStringExtra("extra_app_name");
        }
    }

    /**
     * This runs on every resume, not just the first, and creates a new dialog each time it
     * matches and no dialog with the same tag is already present.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if ("dialog_type_install".equals(dialogType)) {
            showInstallDialog();
        } else if ("dialog_type_uninstall".equals(dialogType)) {
            showUninstallDialog();
        }
    }
    
}
