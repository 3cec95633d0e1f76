package com.promokit.lib.data;

public final class MarketLinks {

	private MarketLinks() {
	}

	/**
	 * Followed by a package name, opens that app's page in the store app.
	 */
	public static String getDetailsUrlPrefix() {
		return "market://details?id=";
	}

	/**
	 * Opened in the browser when no store app takes the details link.
	 */
	public static String getFallbackUrl() {
		return "https://play.google.com/store/search?q=currency%20calculator&c=apps";
	}
}
