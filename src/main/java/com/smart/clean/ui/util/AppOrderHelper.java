package com.smart.clean.ui.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.smart.clean.mod.CollectedItem;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Decides on the battery saver's figures and on its automatic start.
 */
public class AppOrderHelper {

    /**
     * Minutes of battery life that stopping the given apps gains, as the analysis shows it for a
     * selection: their share of the drain, in percent, of a 6-hour charge (360 minutes), at least 1.
     */
    public static int order(List<CollectedItem> items) {
        double minutes = 0;
        for (CollectedItem item : items) {
            minutes += item.getPercent() * 0.01f * 360f;
        }
        return Math.max(1, (int) minutes);
    }

    /**
     * Whether the saver may start by itself now, by the remote battery_saver_config: enabled ("e"),
     * up to version code "mv" (-1 for every version), at most "mc" times a day and at least "i" ms
     * after the last run.
     */
    public static boolean isAutoSaverEnabled(Context context) {
        try {
            JSONObject config = new JSONObject(ConfContainerHolderSingleton.getBatterySaverConfig());
            AppSettings settings = new AppSettings(context);
            int maxVersionCode = config.optInt("mv", -1);
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return config.optInt("e") > 0
                    && (maxVersionCode == -1 || versionCode <= maxVersionCode)
                    && settings.getAutoSaverCount() < config.optInt("mc")
                    && System.currentTimeMillis() - settings.getLastBatterySaverTime() >= config.optLong("i");
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
