/*
 * Stores in-house ad scheduling and display counters under keys scoped by a subclass prefix, and
 * reads the launch count from the user experience settings. Unset values read as 0 or false.
 */
package com.zenrolio.foundation.advertising.inhouse;

import c.a.b.b.a_2;
import c.a.b.b.b_2;

public abstract class InHouseSettings {

	public static final String SETTINGS_SHOW_COUNTER = "show_counter";
	public static final String SETTINGS_SHOW_COUNTER_PREFIX = "show_counter_";
	public static final String SETTINGS_SHOW_ON_LAUNCH = "show_on_launch";
	public static final String SETTINGS_LAST_SHOW_LAUNCH = "last_show_launch";
	public static final String SETTINGS_UPGRADE_BANNER_WAS_SHOWN = "upgrade_was_shown";

	private final a_2 settings;
	private final com.zenrolio.foundation.android.j.d.a_2 userExperienceSettings;

	public InHouseSettings(final a_2 settings, final com.zenrolio.foundation.android.j.d.a_2 userExperienceSettings) {
		// getScopedSettingsPrefix is called from the constructor, so a subclass override must not
		// depend on the subclass's own fields, which are not yet assigned at that point.
		this.settings = new b_2(settings, getScopedSettingsPrefix());
		this.userExperienceSettings = userExperienceSettings;
	}

	/**
	 * Returns the value before the increment: a stored 0 returns 0 and leaves 1.
	 */
	public int getAndIncrementShowCounter() {
		int result = getShowCounter();
		settings.a(SETTINGS_SHOW_COUNTER, result + 1);
		return result;
	}

	public int getApplicationLaunchCounter() {
		return userExperienceSettings.b();
	}

	public int getLastShowLaunch() {
		return settings.b(SETTINGS_LAST_SHOW_LAUNCH, 0);
	}

	public int getShowCounter() {
		return settings.b(SETTINGS_SHOW_COUNTER, 0);
	}

	public int getShowOnLaunch() {
		return settings.b(SETTINGS_SHOW_ON_LAUNCH, 0);
	}

	public int getTimesDisplayed(final c.a.b.c.a_2 app) {
		return settings.b(SETTINGS_SHOW_COUNTER_PREFIX + app.b, 0);
	}

	public boolean getUpgradeBannerWasShown() {
		return settings.a(SETTINGS_UPGRADE_BANNER_WAS_SHOWN, false);
	}

	protected abstract String getScopedSettingsPrefix();

	/**
	 * Bumps the per-app count under show_counter_ plus app.b and stamps the current launch; the
	 * selector's once-per-launch check compares against that stamp.
	 */
	public void setAppWasPromoted(final c.a.b.c.a_2 app) {
		int counter = settings.b(SETTINGS_SHOW_COUNTER_PREFIX + app.b, 0);
		settings.a(SETTINGS_SHOW_COUNTER_PREFIX + app.b, counter + 1);
		settings.a(SETTINGS_LAST_SHOW_LAUNCH, getApplicationLaunchCounter());
	}

	public void setShowOnLaunch(final int launchCount) {
		settings.a(SETTINGS_SHOW_ON_LAUNCH, launchCount);
	}

	public void setUpgradeBannerWasShown(final boolean wasShown) {
		settings.b(SETTINGS_UPGRADE_BANNER_WAS_SHOWN, wasShown);
	}

	public boolean wasShownOnLaunch() {
		return settings.b(SETTINGS_SHOW_ON_LAUNCH);
	}
}
