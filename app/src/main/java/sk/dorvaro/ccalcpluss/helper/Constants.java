/*
 * Holds the package name for resource lookups and the analytics session key.
 */
package sk.dorvaro.ccalcpluss.helper;

public class Constants {
    public static final String PACKAGE_NAME = "sk.dorvaro.ccalcpluss";
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
}
