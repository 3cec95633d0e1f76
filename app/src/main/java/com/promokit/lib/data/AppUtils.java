package com.promokit.lib.data;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtils {

	private AppUtils() {
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra package details; only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The key that names this app to the promotion pages: its package name.
	 */
	public static String getSdkKey(Context context) {
		return context.getPackageName();
	}
}
