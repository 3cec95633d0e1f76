/*
 * Holds one catalog entry as AppCatalog builds it from more_apps.json. The constructor sets five
 * final fields once, and each getter only returns one of them, so an entry never changes after it
 * is built and can be shared by both of AppCatalog's lists.
 */
package com.promokit.lib.data;

/**
 * One app of the catalog.
 */
public class AppInfo {
	private final int id;
	private final String name;
	private final String description;
	private final String iconUrl;
	private final String packageName;

	public AppInfo(int id, String name, String description, String iconUrl, String packageName) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.iconUrl = iconUrl;
		this.packageName = packageName;
	}

	public final int getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * Empty when the app has no icon.
	 */
	public final String getIconUrl() {
		return iconUrl;
	}

	public final String getPackageName() {
		return packageName;
	}
}
