package com.ixnotro;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry point of the more-apps screen.
 */
public final class b {

	public static void a(Activity activity) {
		activity.startActivity(new Intent(activity, MoreAppsListActivity.class));
	}
}
