/*
 * Asks the package manager whether a package is installed and what its display label is.
 */
package com.smart.clean.ui.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

	/**
	 * A package counts as installed when getPackageInfo finds it; NameNotFoundException maps to
	 * false.
	 */
	public static boolean isInstalled(String packageName, PackageManager pm) {
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Returns null when the package is not found.
	 */
	public static String getAppLabel(String packageName, PackageManager pm) {
		String labelName = null;

		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			labelName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return labelName;
	}

}
