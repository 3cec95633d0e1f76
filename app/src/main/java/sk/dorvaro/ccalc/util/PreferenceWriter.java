package sk.dorvaro.ccalc.util;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * Stores the changes made on the settings screen.
 */
public class PreferenceWriter {

    /**
     * Keys of the screen's preferences other than those with a summary of their own.
     */
    public static final List<String> preferenceKeys = Arrays.asList("parent_web_updates",
            "child_webup_ecb", "child_webup_additional", "child_webup_rss", "edittext_decimal",
            "parent_check", "edittext_check_days", "hide_rates", "vibrate", "vibrate_update",
            "edittext_thousands_sep", "edittext_decimal_sep");

    /**
     * The default preferences, set by SettingsReader when it opens them: the screen reads its
     * settings before any change can be made.
     */
    static SharedPreferences preferences;

    /**
     * Booleans are stored as booleans, anything else as its text.
     */
    public static void writePreference(String key, Object value) {
        // Requires a SettingsReader call first, because until then preferences is null.
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // The value 60 is stored as "60", which matches the getString reads in SettingsReader.
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }
}
