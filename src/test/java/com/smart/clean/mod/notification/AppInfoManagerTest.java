/*
 * Round-trips launcher apps through AppInfoManager and its LitePal tables.
 * LitePalApplication.initialize must run before any manager is built. Two apps are installed in
 * the shadow PackageManager and saved through one manager. They are then read back through a
 * second instance, which shows the rows come from the database rather than from the first object's
 * memory. The test then flips one app's white state and deletes every saved row.
 */
package com.smart.clean.mod.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInfoManagerTest {

    @Test
    public void launcherAppsRoundTripThroughLitePal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LitePalApplication.initialize(app);
        AppInfoManager manager = new AppInfoManager(app);
        manager.saveInstalledApps(Arrays.asList(launcherApp(app, "com.example.chat", "Chat"),
                launcherApp(app, "com.android.phone", "Phone")));

        // A fresh manager, so nothing cached in the first one can satisfy the read.
        List<SCNotificationAppInfo> apps = new AppInfoManager(app).getAllAppInfos();
        assertEquals(2, apps.size());
        // The read returns phone before chat although chat was saved first, so the order is not
        // insertion order.
        assertEquals("com.android.phone", apps.get(0).getPackageName());
        assertEquals("Chat", apps.get(1).getAppName());
        // A newly saved app starts out not white-listed, until updateWhiteState sets it.
        assertFalse(manager.isWhite("com.example.chat"));
        manager.updateWhiteState("com.example.chat", true);
        assertTrue(manager.isWhite("com.example.chat"));
        manager.deleteAppInfos(apps);
        // Deleting the rows that were read back leaves the table empty.
        assertTrue(manager.getAllAppInfos().isEmpty());
    }

    /**
     * Installs a package whose label is the given text, so that the manager can resolve the app
     * name from the package. It returns a ResolveInfo that carries only the package name, as a
     * launcher query would.
     */
    private static ResolveInfo launcherApp(Application app, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is what the package manager returns as the label, which gives the
        // "Chat" checked above.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        return resolveInfo;
    }
}
