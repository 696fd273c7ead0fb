/*
 * Checks that a package-added or package-removed broadcast makes the receiver start CADActivity,
 * whose dialog shows the app's label in the matching install or uninstall text. The prompt helper
 * calls the receiver directly and takes the activity intent it started. It then runs that activity
 * through Robolectric and reads the text from the dialog found under the given tag. The test
 * installs a package, brings up the install prompt, deletes the package and then brings up the
 * uninstall prompt, in that order.
 */
package com.smart.clean.ui.rcv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.boost.ConfigManager;
import com.smart.clean.ui.act.CADActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ConfigInfoReceiverTest {

    /** Delivers the broadcast and returns the prompt's text, shown by the activity it starts. */
    private static String prompt(String action, String tag) {
        Application app = RuntimeEnvironment.getApplication();
        // The data URI uses the package: scheme, as the system's package broadcasts do, with the
        // same package name the test installs.
        new ConfigInfoReceiver().onReceive(app, new Intent(action, Uri.parse("package:com.example.notes")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CADActivity.class.getName(), started.getComponent().getClassName());
        CADActivity activity = Robolectric.buildActivity(CADActivity.class, started).setup().get();
        // The tag picks which dialog to read: "dialog_install" for the added action and
        // "dialog_uninstall" for the removed one. With a wrong tag the fragment is null and the
        // next line throws a NullPointerException.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(R.id.item_content)).getText().toString();
    }

    @Test
    public void installedAndRemovedPackagesBringTheirPrompts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        info.applicationInfo.sourceDir = app.getCacheDir() + "/notes.apk";
        // The source path points to a real, empty file in the cache directory, so the path set on
        // the package exists on disk.
        new FileOutputStream(info.applicationInfo.sourceDir).close();
        shadowOf(app.getPackageManager()).installPackage(info);
        ConfigManager.getInstance().init(app);

        assertEquals(app.getString(R.string.dialog_app_install_content, "Notes"),
                prompt(Intent.ACTION_PACKAGE_ADDED, "dialog_install"));
        // The package is deleted before the removal broadcast, matching what the device reports at
        // that moment, yet the expected text still carries the label "Notes".
        shadowOf(app.getPackageManager()).deletePackage(info.packageName);
        assertEquals(app.getString(R.string.dialog_app_uninstall_content, "Notes"),
                prompt(Intent.ACTION_PACKAGE_REMOVED, "dialog_uninstall"));
    }
}
