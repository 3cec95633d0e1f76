/*
 * Shows the preference screen from R.xml.preferences and offers static getters and setters over
 * the default SharedPreferences, each with its own default. A change listener checks the two
 * separator settings before they are saved: returning false rejects the new value and shows a
 * toast instead. Numeric settings are stored as strings and parsed when read, and an empty string
 * falls back to the default.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import sk.dorvaro.ccalcpluss.R;

public class Prefs extends PreferenceActivity {
    /**
     * The thousands separator may be empty but may not equal the stored decimal separator or be a
     * single digit. An accepted value also becomes the preference's summary. Keys other than the
     * two separators are always accepted.
     */
    private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {   boolean save = false;
            if ("edittext_thousands_sep".equals(preference.getKey())) {
                // Compares against the stored decimal separator, which reads as "." when empty, so
                // an empty thousands separator never matches it.
                if(Prefs.getDecimalSeparator(Prefs.this).equals(newValue.toString()))
                    Toast.makeText(Prefs.this, R.string.separators_equal, Toast.LENGTH_LONG).show();
                else if(newValue.toString().matches("[0-9]"))
                    Toast.makeText(Prefs.this, R.string.separator_digit, Toast.LENGTH_LONG).show();
                else {
                    preference.setSummary(newValue.toString());
                    save = true;
                }
            } else
                if ("edittext_decimal_sep".equals(preference.getKey())) {
                // The decimal separator may not be empty, may not equal the thousands separator,
                // and may not be a single digit; the empty check comes first, as the thousands
                // separator may be empty itself.
                if("".equals(newValue.toString()))
                    Toast.makeText(Prefs.this, R.string.decimal_separator_empty, Toast.LENGTH_LONG).show();
                else if(Prefs.getThousandsSeparator(Prefs.this).equals(newValue.toString()))
                    Toast.makeText(Prefs.this, R.string.separators_equal, Toast.LENGTH_LONG).show();
                else if(newValue.toString().matches("[0-9]"))
                    Toast.makeText(Prefs.this, R.string.separator_digit, Toast.LENGTH_LONG).show();
                else {
                    preference.setSummary(newValue.toString());
                    save = true;
                }
            } else
                save = true;
            return save;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Summaries show the current values when the screen opens, and the listener is attached
        // only to these two keys.
        findPreference("edittext_decimal_sep").setSummary(getDecimalSeparator(this));
        findPreference("edittext_thousands_sep").setSummary(getThousandsSeparator(this));
        findPreference("edittext_decimal_sep").setOnPreferenceChangeListener(preferenceChangeListener);
        findPreference("edittext_thousands_sep").setOnPreferenceChangeListener(preferenceChangeListener);
        getListView().setBackgroundResource(R.drawable.background);
        // A cache color hint of 0 keeps the list transparent, so the background drawable stays
        // visible while scrolling.
        getListView().setCacheColorHint(0);
    }

    public static boolean isParentWebUpdates(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"parent_web_updates", true);
	}

	public static boolean isEcbWebUpdates(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"child_webup_ecb", true);
	}

	public static boolean isAdditionalWebUpdates(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"child_webup_additional", true);
	}

	/**
	 * The value comes from a text field as a string; an empty string gives 6, and non-numeric text
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public static Integer getDecimalPlaces(final Context ctx) {
		String s = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
				"edittext_decimal", "6");
		return Integer.valueOf("".equals(s) ? "6" : s);
    }

	public static boolean isParentCheck(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"parent_check", true);
	}

	/**
	 * Same parsing as getDecimalPlaces, with 1 as the default.
	 */
	public static Integer getCheckDays(final Context ctx) {
		String s = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
				"edittext_check_days", "1");
		return Integer.valueOf("".equals(s) ? "1" : s);
	}

	public static boolean isRssWebUpdates(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"child_webup_rss", true);
	}

	public static boolean isHideRates(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"hide_rates", false);
	}

	public static boolean isVibrate(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"vibrate", true);
	}

	/**
	 * Defaults to an empty string, and unlike getDecimalSeparator an empty value is returned as it
	 * is.
	 */
	public static String getThousandsSeparator(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(
				"edittext_thousands_sep", "");
	}

	/**
	 * An empty stored value is replaced by ".", so callers always get a separator.
	 */
	public static String getDecimalSeparator(final Context ctx) {
        String s = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
                "edittext_decimal_sep", ".");
        return "".equals(s) ? "." : s;
	}

	public static boolean isVibrateUpdate(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"vibrate_update", true);
	}

	/**
	 * Returns -1 when no update time has been stored yet.
	 */
	public static long getLastUpdate(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getLong(
				"last_update", -1L);
	}

	public static void setLastUpdate(final Context ctx, final long lastUpdate) {
		SharedPreferences.Editor htPrefsEd = PreferenceManager.getDefaultSharedPreferences(ctx)
				.edit();
		htPrefsEd.putLong("last_update", lastUpdate);
		// commit writes synchronously before returning.
		htPrefsEd.commit();
	}

	public static void setBaseCurrency(final Context ctx,
			final String baseCurrency) {
		SharedPreferences.Editor htPrefsEd = PreferenceManager.getDefaultSharedPreferences(ctx)
				.edit();
		htPrefsEd.putString("base_currency.conf", baseCurrency);
		htPrefsEd.commit();
	}

	/**
	 * The default "EUR;1.0" is a code and a number separated by a semicolon.
	 */
	public static String getBaseCurrency(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(
				"base_currency.conf", "EUR;1.0");
	}

}
