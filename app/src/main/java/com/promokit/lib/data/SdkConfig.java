package com.promokit.lib.data;

public final class SdkConfig {

	/**
	 * Not instantiable; only the static init is used.
	 */
	private SdkConfig() {
	}

	/**
	 * Nothing to set up: the catalog ships with the app and needs no server.
	 */
	public static void init() {
	}
}
