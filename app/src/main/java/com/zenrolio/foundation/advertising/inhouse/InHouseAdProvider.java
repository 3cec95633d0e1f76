/*
 * Keeps one process-wide set of apps that in-house ads must not promote, and a single private
 * instance whose registration passes the in-house configuration class and InHouseAdUnitFactory to
 * d_2.a. InHouseAppSelector checks the exclusion set on every selection.
 */
package com.zenrolio.foundation.advertising.inhouse;

import android.app.Application;

import c.a.b.c.a_2;

import com.zenrolio.foundation.advertising.configuration.InHouseAdUnitConfiguration;
import com.zenrolio.foundation.android.g.d.c_2;
import com.zenrolio.foundation.android.g.d.d_2;

import java.util.HashSet;

public class InHouseAdProvider implements c_2 {

	/**
	 * Static, so an app added by excludeApp is skipped by every ad unit; adding the same app twice
	 * has no further effect.
	 */
	private static final HashSet<a_2> excludedApps = new HashSet<a_2>();

	private static final c_2 instance = new InHouseAdProvider();

	private InHouseAdProvider() {
	}

	public static void excludeApp(final a_2 app) {
		excludedApps.add(app);
	}

	public static boolean isAppExcluded(final a_2 app) {
		return excludedApps.contains(app);
	}

	public static void register(final Application application, final boolean developmentMode) {
		instance.registerProvider(application, developmentMode);
	}

	@Override
	public void registerProvider(final Application application, final boolean developmentMode) {
		d_2.a(InHouseAdUnitConfiguration.class, InHouseAdUnitFactory.class);
	}

}
