/*
 * Drives the app manager screen AMActivity over three installed apps that differ in install time
 * and APK size. It finds the AppInfoFragment tabs inside the fragment tagged "AMFragment", indexes
 * them by their "sort_mode" argument, and reads each tab's rows by binding them through the
 * adapter. It checks the order by date, by size and by name. The uninstall button is enabled only
 * once apps are checked. The checked apps are uninstalled one at a time, and each next uninstall
 * starts only after the previous result returns.
 */
package com.smart.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.fragment.AppInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AMActivityTest {

    /**
     * Installs a package with the given label and install time, whose sourceDir is an APK file of
     * apkBytes zero bytes in the cache dir, so the app's size comes from that file's length.
     */
    private static void install(String label, long installTime, int apkBytes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example." + label.toLowerCase();
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = app.getCacheDir() + "/" + label + ".apk";
        FileOutputStream apk = new FileOutputStream(info.applicationInfo.sourceDir);
        apk.write(new byte[apkBytes]);
        apk.close();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The rows of a list as bound by its adapter, clicking the check box of the named ones. */
    private static List<String> rows(RecyclerView list, String... check) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row gets its own holder bound directly, so all rows are read without depending
            // on what the RecyclerView has laid out.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.app_name)).getText().toString());
            for (String name : check) {
                // The click comes after binding, so it toggles the item bound at position i.
                if (name.equals(names.get(i))) {
                    holder.itemView.findViewById(R.id.check_mark).performClick();
                }
            }
        }
        return names;
    }

    @Test
    public void tabsSortAndCheckedAppsAreUninstalledInTurn() throws Exception {
        // Install times Beta 3000 > Gamma 2000 > Alpha 1000 give the date tab Beta, Gamma, Alpha.
        // Sizes Alpha 3000 > Gamma 2000 > Beta 1000 give the size tab Alpha, Gamma, Beta.
        install("Alpha", 1000L, 3000);
        install("Beta", 3000L, 1000);
        install("Gamma", 2000L, 2000);
        AMActivity activity = Robolectric.buildActivity(AMActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Indexed by sort_mode; this test reads modes 1 to 3 only.
        RecyclerView[] tabs = new RecyclerView[4];
        for (Fragment fragment : activity.getSupportFragmentManager().findFragmentByTag("AMFragment").getChildFragmentManager().getFragments()) {
            if (fragment instanceof AppInfoFragment) {
                tabs[fragment.getArguments().getInt("sort_mode")] = fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        // labels and dates load, then the sizes, on a background thread
        for (int n = 0; n < 500 && !rows(tabs[2]).toString().equals("[Alpha, Gamma, Beta]"); n++) {
            // The real sleep lets the background thread progress, and the idle delivers what it
            // posted; 500 rounds allow about 5 s.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[Beta, Gamma, Alpha]", rows(tabs[1]).toString());
        assertEquals("[Alpha, Gamma, Beta]", rows(tabs[2]).toString());
        View uninstall = activity.findViewById(R.id.uninstall_btn);
        // Nothing is checked yet, so the button starts disabled.
        assertFalse(uninstall.isEnabled());

        // The name tab is alphabetical, and Alpha and Gamma get checked here.
        assertEquals("[Alpha, Beta, Gamma]", rows(tabs[3], "Alpha", "Gamma").toString());
        assertTrue(uninstall.isShown() && uninstall.isEnabled());
        uninstall.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The first uninstall is started for a result and is for Alpha only; Gamma waits.
        Intent first = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, first.getAction());
        assertEquals("com.example.alpha", first.getData().getSchemeSpecificPart());
        // Reporting success for Alpha is what starts the uninstall of Gamma.
        shadow.receiveResult(first, Activity.RESULT_OK, null);
        assertEquals("com.example.gamma", shadow.getNextStartedActivityForResult().intent.getData().getSchemeSpecificPart());
        // Alpha has left the list, while Gamma stays until its own result comes back.
        assertEquals("[Beta, Gamma]", rows(tabs[3]).toString());
    }
}
