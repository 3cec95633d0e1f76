/*
 * Builds analytics event objects for in-house ads. Each event is tagged with the category of its
 * ad type and a Status pair, plus the app id and show counter where those apply.
 */
package com.zenrolio.foundation.advertising.inhouse;

import c.a.b.a.c_2;
import c.a.b.a.l;

public class InHouseAnalyticsEvent {

	/**
	 * Each type carries its own event category, so banner and interstitial events are recorded
	 * under separate names.
	 */
	public static enum AdType {

		BANNER(
				"InHouseAds"),

		INTERSTITIAL(
				"InHouseInterstitialAds");

		private final String eventCategory;

		private AdType(final String eventCategory) {
			this.eventCategory = eventCategory;
		}
	}

	private static final String STATUS_CLICKED = "Clicked";
	private static final String STATUS_DISPLAYED = "Displayed";
	private static final String STATUS_INSTALLED = "Installed";
	private static final String STATUS_NO_FILL = "NoFill";
	private static final String STATUS_KEY = "Status";

	private static final String EVENT_PROPERTY_APP_ID = "App id";
	private static final String EVENT_PROPERTY_SHOW_COUNTER = "Show counter";

	/**
	 * Clicked and displayed events carry the same three pairs and differ only in the status value.
	 */
	public static c_2 createClickedEvent(final AdType adType, final String applicationPackageName, final long showCounter) {
		return new c_2(adType.eventCategory, l.a(STATUS_KEY, STATUS_CLICKED),
			l.a(EVENT_PROPERTY_APP_ID, applicationPackageName),
			l.a(EVENT_PROPERTY_SHOW_COUNTER, Long.valueOf(showCounter)));
	}

	public static c_2 createDisplayedEvent(final AdType adType, final String applicationPackageName, final long showCounter) {
		return new c_2(adType.eventCategory, l.a(STATUS_KEY, STATUS_DISPLAYED),
			l.a(EVENT_PROPERTY_APP_ID, applicationPackageName),
			l.a(EVENT_PROPERTY_SHOW_COUNTER, Long.valueOf(showCounter)));
	}

	/**
	 * Unlike clicked and displayed events, installed events carry no show counter; the selector
	 * emits them while scanning candidates, before anything is shown.
	 */
	public static c_2 createInstalledEvent(final AdType adType, final String applicationPackageName) {
		return new c_2(adType.eventCategory, l.a(STATUS_KEY, STATUS_INSTALLED),
			l.a(EVENT_PROPERTY_APP_ID, applicationPackageName));
	}

	/**
	 * Carries only the status pair, because no-fill means that no app was chosen.
	 */
	public static c_2 createNoFillEvent(final AdType adType) {
		return new c_2(adType.eventCategory, l.a(STATUS_KEY, STATUS_NO_FILL));
	}
}
