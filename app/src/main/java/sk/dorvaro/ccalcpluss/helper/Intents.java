/*
 * Holds the custom intent action strings used in the app, each formed as the package name plus
 * ".intent.action." and an action word. The class is final and has a private constructor, so it
 * only groups constants.
 */
package sk.dorvaro.ccalcpluss.helper;

public final class Intents {
	
    /**
     * Private, so no instance can be created.
     */
    private Intents() {
    }

	public static final String ACTION_UPDATE = "sk.dorvaro.ccalcpluss.intent.action.UPDATE";
	public static final String ACTION_UPDATE_FAKE = "sk.dorvaro.ccalcpluss.intent.action.UPDATE_FAKE";
	public static final String ACTION_UPDATE_INITIAL = "sk.dorvaro.ccalcpluss.intent.action.UPDATE_INITIAL";
	public static final String ACTION_UPDATE_FAKE_INITIAL = "sk.dorvaro.ccalcpluss.intent.action.UPDATE_FAKE_INITIAL";
	public static final String ACTION_EDIT = "sk.dorvaro.ccalcpluss.intent.action.EDIT";
	public static final String ACTION_EDIT_INITIAL = "sk.dorvaro.ccalcpluss.intent.action.EDIT_INITIAL";
	public static final String ACTION_LIST = "sk.dorvaro.ccalcpluss.intent.action.LIST";
	public static final String ACTION_SET_BASE = "sk.dorvaro.ccalcpluss.intent.action.SET_BASE";
	public static final String ACTION_ABOUT = "sk.dorvaro.ccalcpluss.intent.action.ABOUT";
	public static final String ACTION_PREFERENCES = "sk.dorvaro.ccalcpluss.intent.action.PREFERENCES";
	public static final String ACTION_TUTORIAL = "sk.dorvaro.ccalcpluss.intent.action.TUTORIAL";
	public static final String ACTION_CALCULATOR = "sk.dorvaro.ccalcpluss.intent.action.CALCULATOR";
}
