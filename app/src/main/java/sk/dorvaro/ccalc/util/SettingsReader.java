package sk.dorvaro.ccalc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the settings of the settings screen from the default preferences, with the defaults of
 * preferences.xml.
 */
public class SettingsReader {

    /**
     * Opens the default preferences and hands them to PreferenceWriter, which writes there.
     */
    static SharedPreferences open(Context context) {
        // Every read sets the writer's preferences again, always to the default file.
        PreferenceWriter.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return PreferenceWriter.preferences;
    }

    public static String readCurrenciesOnScreen(Context context) {
        // Values are read as strings because PreferenceWriter stores non-booleans as text. Reading
        // a key stored under another type would throw ClassCastException.
        return open(context).getString("currencies_on_screen", "4");
    }

    /**
     * "Light" or "Dark".
     */
    public static String readDesign(Context context) {
        return open(context).getString("design", "Light");
    }

    /**
     * Share of the screen's height that the keypad takes, in percent.
     */
    public static String readKeyboardWeight(Context context) {
        // The default of "50" gives the keypad half the height.
        return open(context).getString("keyboard_weight", "50");
    }
}
