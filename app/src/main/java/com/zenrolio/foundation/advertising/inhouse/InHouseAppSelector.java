/*
 * Decides which app, if any, an in-house ad should promote on the current launch, using counters
 * kept in InHouseSettings. It allows at most one show per launch and none before the scheduled
 * launch. It then filters the candidates, groups them by how often each was displayed, and picks
 * one at random from a group. When no candidate is left, or every candidate sits in one group
 * after a show, it falls back to the upgrade app or pushes the schedule back.
 */
package com.zenrolio.foundation.advertising.inhouse;

import android.content.Context;

import b.e.h_2;

import c.a.b.c.a_2;
import c.a.b.c.e_2;
import c.a.b.i.b_2;

import com.zenrolio.foundation.android.n.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InHouseAppSelector {

	/**
	 * Launches to wait after a no-fill: at launch 12, the next eligible launch becomes 17.
	 */
	public static final int DELAY_LAUNCH_COUNT = 5;

	public static a_2 selectAppToPromote(final Context context, final com.zenrolio.foundation.android.g.d.e.a_2 inHouseConfiguration, final InHouseSettings inHouseSettings, final InHouseAnalyticsEvent.AdType adType) {

		int launchCounter = inHouseSettings.getApplicationLaunchCounter();

		// When wasShownOnLaunch reports false, the current launch is stored as the first eligible
		// one.
		if (!inHouseSettings.wasShownOnLaunch())
			inHouseSettings.setShowOnLaunch(launchCounter);

		int showOnLaunch = inHouseSettings.getShowOnLaunch();

		if (launchCounter < showOnLaunch)
			return null;

		int lastShownOnLaunch = inHouseSettings.getLastShowLaunch();

		// A show recorded for this same launch blocks a second one.
		if (lastShownOnLaunch == launchCounter)
			return null;

		String applicationPackageName = d_2.d(context);
		// Candidate apps grouped by how many times each was displayed
		h_2 appsByShowCount = new h_2<>();
		int applicationCount = 0;

		for (a_2 app : a_2.values()) {

			if (adType == InHouseAnalyticsEvent.AdType.INTERSTITIAL && app.f == null)
				continue;

			if (InHouseAdProvider.isAppExcluded(app))
				continue;

			if (app.b.equals(applicationPackageName))
				continue;

			// Apps that d_2.b reports for the context are logged as installed and skipped.
			if (d_2.b(context, app.b)) {
				b_2.d().b().a(InHouseAnalyticsEvent.createInstalledEvent(adType, app.b));
				continue;
			}

			if (!e_2.a(context, app.c_4))
				continue;

			int showCounter = inHouseSettings.getTimesDisplayed(app);

			List<a_2> sameShowCounterApps = (List<a_2>) appsByShowCount.a(showCounter);
			if (sameShowCounterApps == null) {
				sameShowCounterApps = new ArrayList<a_2>();
				appsByShowCount.c(showCounter, sameShowCounterApps);
			}
			sameShowCounterApps.add(app);
			applicationCount++;
		}

		// The upgrade app is the fallback when there is nothing else worth promoting
		a_2 upgradeApp = selectUpgradeApp(context, inHouseConfiguration, inHouseSettings);

		if (applicationCount == 0)
			if (upgradeApp != null)
				return upgradeApp;
			else {
				b_2.d().b().a(InHouseAnalyticsEvent.createNoFillEvent(adType));
				// Also resets the upgrade flag, so the upgrade app can be offered again after the
				// delay.
				inHouseSettings.setShowOnLaunch(launchCounter + DELAY_LAUNCH_COUNT);
				inHouseSettings.setUpgradeBannerWasShown(false);

				return null;
			}

		List<a_2> appsWithLeastShowCount = (List<a_2>) appsByShowCount.a(appsByShowCount.c(0));

		// All candidates share one group and a show has happened since the current schedule began,
		// so the rotation is treated as complete.
		if (appsWithLeastShowCount.size() == applicationCount && lastShownOnLaunch >= showOnLaunch)
			if (upgradeApp != null)
				return upgradeApp;
			else {
				inHouseSettings.setShowOnLaunch(launchCounter + DELAY_LAUNCH_COUNT);
				inHouseSettings.setUpgradeBannerWasShown(false);
				return null;
			}

		// A random pick within the group gives equally shown apps an even chance.
		int randomPromotion = new Random().nextInt(appsWithLeastShowCount.size());
		return appsWithLeastShowCount.get(randomPromotion);
	}

	private static a_2 selectUpgradeApp(final Context context, final com.zenrolio.foundation.android.g.d.e.a_2 inHouseConfiguration, final InHouseSettings inHouseSettings) {
		if (inHouseConfiguration == null)
			return null;

		if (!inHouseConfiguration.b())
			return null;

		// The upgrade app is offered only while its flag reads false.
		if (inHouseSettings.getUpgradeBannerWasShown())
			return null;

		a_2 upgradeApp = a_2.a(d_2.d(context));
		if (upgradeApp == null || upgradeApp.e == null)
			return null;

		return upgradeApp;
	}
}
