package sk.dorvaro.ccalc.util;

/**
 * Categories of the analytics events: screens shown, and messages from the watch.
 */
public enum AnalyticsCategory {
    /**
     * Constant names are sent as event names, so renaming one changes the logged event.
     */
    DISPLAY,
    WEARABLE
}
