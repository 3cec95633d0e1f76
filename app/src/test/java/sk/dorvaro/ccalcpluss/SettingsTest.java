/*
 * Tests the settings screen opened with ACTION_PREFERENCES, which checks the decimal and thousands
 * separators as the user enters them, and MainActivity.formatNumber, which formats a number with
 * those settings. A refused entry keeps the value stored before and shows a toast that names the
 * reason. The default separators seen here are "." for decimals and an empty thousands separator.
 * formatNumber writes numbers given in E notation out in full and groups only the digits, never
 * the sign.
 */
package sk.dorvaro.ccalcpluss;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sk.dorvaro.ccalcpluss.helper.Intents;
import sk.dorvaro.ccalcpluss.helper.Prefs;

/**
 * The settings screen (action PREFERENCES) with its separator checks, and the number format that
 * follows those settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private void separators(String thousands, String decimal) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("edittext_thousands_sep", thousands)
				.putString("edittext_decimal_sep", decimal).commit();
	}

	/** Enters text in the preference's dialog and presses OK, as the user does. */
	private EditTextPreference enter(String key, String text) {
		// Each call builds a new settings activity, so a value refused on one call has no effect
		// on the next.
		Prefs prefs = Robolectric.buildActivity(Prefs.class, new Intent(Intents.ACTION_PREFERENCES)).setup().get();
		EditTextPreference preference = (EditTextPreference) prefs.findPreference(key);
		PreferenceScreen screen = prefs.getPreferenceScreen();
		ListAdapter items = screen.getRootAdapter();
		// Clicks the preference at its own position in the screen's adapter, which opens its
		// dialog; getDialog would be null otherwise.
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) == preference) {
				screen.onItemClick(null, null, i, 0);
			}
		}
		preference.getEditText().setText(text);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The check and its toast finish on the main looper before the caller reads them.
		ShadowLooper.idleMainLooper();
		return preference;
	}

	private String stored(String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	@Test
	public void validDecimalSeparatorIsStoredAndShownAsSummary() {
		EditTextPreference preference = enter("edittext_decimal_sep", ",");
		assertEquals(",", stored("edittext_decimal_sep"));
		assertEquals(",", preference.getSummary().toString());
	}

	@Test
	public void decimalSeparatorEqualToTheThousandsSeparatorIsRefused() {
		separators(",", ".");
		enter("edittext_decimal_sep", ",");
		// "," equals the stored thousands separator, so the old "." stays.
		assertEquals(".", stored("edittext_decimal_sep"));
		assertEquals(context.getString(R.string.separators_equal), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thousandsSeparatorEqualToTheDecimalSeparatorIsRefused() {
		enter("edittext_thousands_sep", ".");
		// The thousands separator stays at its empty default, since "." equals the default decimal
		// separator.
		assertEquals("", stored("edittext_thousands_sep"));
		assertEquals(context.getString(R.string.separators_equal), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void digitSeparatorsAreRefused() {
		enter("edittext_decimal_sep", "5");
		assertEquals(".", stored("edittext_decimal_sep"));
		assertEquals(context.getString(R.string.separator_digit), ShadowToast.getTextOfLatestToast());
		enter("edittext_thousands_sep", "0");
		assertEquals("", stored("edittext_thousands_sep"));
	}

	/** An empty decimal separator is refused as empty, though the thousands separator is empty too. */
	@Test
	public void emptyDecimalSeparatorIsRefusedAsEmpty() {
		enter("edittext_decimal_sep", "");
		assertEquals(".", stored("edittext_decimal_sep"));
		assertEquals(context.getString(R.string.decimal_separator_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void formatNumberUsesTheSeparatorsOfTheSettings() {
		// With the defaults there is no grouping, and "." stays the decimal point.
		assertEquals("1234567.25", MainActivity.formatNumber(context, "1234567.25"));
		separators(".", ",");
		// The integer digits are grouped in threes from the right: 1|234|567 becomes "1.234.567",
		// then ",25".
		assertEquals("1.234.567,25", MainActivity.formatNumber(context, "1234567.25"));
		// With three digits or fewer there is no separator at all.
		assertEquals("123", MainActivity.formatNumber(context, "123"));
	}

	@Test
	public void formatNumberWritesENotationInFull() {
		separators(" ", ".");
		// 1.5E7 is written out as 15000000 and then grouped; 2.5E-5 becomes 0.000025 and not a
		// string that keeps the exponent.
		assertEquals("15 000 000", MainActivity.formatNumber(context, "1.5E7"));
		assertEquals("0.000025", MainActivity.formatNumber(context, "2.5E-5"));
	}

	@Test
	public void formatNumberPutsNoSeparatorAfterTheSign() {
		separators(",", ".");
		// Counting the sign as a digit would group "-123456" as "-,123,456"; the result keeps the
		// sign outside the groups.
		assertEquals("-123,456.5", MainActivity.formatNumber(context, "-123456.5"));
		assertEquals("-1,234", MainActivity.formatNumber(context, "-1234"));
	}
}
