/*
 * Binds the in-house settings to the "in-house" key prefix used for banner ads, which keeps their
 * counters apart from other scopes.
 */
package com.zenrolio.foundation.advertising.inhouse;

import c.a.b.b.a_2;

public class InHouseBannerSettings extends InHouseSettings {

	public static final String SETTINGS_PREFIX = "in-house";

	public InHouseBannerSettings(final a_2 settings, final com.zenrolio.foundation.android.j.d.a_2 userExperienceSettings) {
		super(settings, userExperienceSettings);
	}

	@Override
	protected String getScopedSettingsPrefix() {
		return SETTINGS_PREFIX;
	}

}
