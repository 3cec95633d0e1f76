package com.ixnotro;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry point of the more-apps screen.
 */
public final class MoreApps {

	/**
	 * Opens the list of catalog apps that are not yet installed.
	 */
	public static void show(Activity activity) {
		activity.startActivity(new Intent(activity, MoreAppsListActivity.class));
	}
}
