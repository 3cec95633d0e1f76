/*
 * Starts MainActivity from the launcher intent over four currencies passed to DB.saveCurrency,
 * presses keys by view id and reads the four amount fields joined by bars. The expected numbers
 * follow the per-EUR rates: 100 CZK at 25 per EUR is 4 EUR, then 2 GBP at 0.5 and 8 USD at 2.
 * quietStart pre-sets the preferences behind the what's-new dialog and the rate check. The dialog,
 * rate-check, calculator, keypad and crash tests each then set up only the part they exercise.
 */
package sk.dorvaro.ccalcpluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.ixnotro.MoreAppsListActivity;

import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.Intents;
import sk.dorvaro.ccalcpluss.ojects.Currency;

/**
 * The converter screen as the launcher starts it, over four stored currencies: CZK, EUR, GBP and
 * USD at 25, 1, 0.5 and 2 units per EUR (the spinners show them in that order).
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

	/**
	 * One day in milliseconds, used to push last_update back a whole number of days.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	private final Context context = RuntimeEnvironment.getApplication();

	private void seed() {
		save("CZK", "25", "0.04");
		save("EUR", "1", "1");
		save("GBP", "0.5", "2");
		save("USD", "2", "0.5");
	}

	private void save(String code, String value, String ivalue) {
		// The third argument is the reciprocal of the second in every call here, for example 25
		// and 0.04 for CZK.
		DB.saveCurrency(context, new Currency(code, code, new BigDecimal(value), new BigDecimal(ivalue), false, true, 0));
	}

	private MainActivity start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** No what's-new dialog and no due rate check, so only what a test sets up happens. */
	private void quietStart() {
		// commit writes before start is called, so these values are already in place while setup
		// runs.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("whats.new.1", false)
				.putLong("last_update", System.currentTimeMillis()).commit();
	}

	private static void press(MainActivity a, int... keys) {
		for (int key : keys) {
			a.findViewById(key).performClick();
		}
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String fields(MainActivity a) {
		return text(a, R.id.bf) + "|" + text(a, R.id.bg) + "|" + text(a, R.id.bh) + "|" + text(a, R.id.bi);
	}

	@Test
	public void typingConvertsIntoTheOtherFieldsSpinnerChangeConvertsAndLongPressClears() {
		quietStart();
		seed();
		MainActivity a = start();
		assertEquals("1 EUR = 25 CZK", text(a, R.id.ak));

		// The first field holds the keypad at start, so 100 goes in as CZK: 100 / 25 = 4 EUR, 4 ×
		// 0.5 = 2 GBP, 4 × 2 = 8 USD.
		press(a, R.id.i, R.id.h, R.id.h); // 100 CZK
		assertEquals("100|4|2|8", fields(a));

		((Spinner) a.findViewById(R.id.aI)).setSelection(2); // USD -> GBP
		// The spinner's selection listener runs from the main looper, so it must be idled before
		// the fields change. Index 2 is GBP, so the last field turns 4 EUR into 2.
		ShadowLooper.idleMainLooper();
		assertEquals("100|4|2|2", fields(a));

		a.findViewById(R.id.t).performLongClick();
		assertEquals("|||", fields(a));
	}

	@Test
	public void deleteKeyRemovesTheLastDigitAndConvertsAgain() {
		quietStart();
		seed();
		MainActivity a = start();
		// The delete turns 250 into 25, and the fields are worked out again from 25 CZK: 1 EUR,
		// 0.5 GBP and 2 USD.
		press(a, R.id.j, R.id.m, R.id.h, R.id.t); // 250, delete -> 25 CZK
		assertEquals("25|1|0.5|2", fields(a));
	}

	@Test
	public void hideRatesHidesTheTicker() {
		quietStart();
		seed();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hide_rates", true).commit();
		assertEquals(View.GONE, start().findViewById(R.id.ak).getVisibility());
	}

	@Test
	public void firstRunDialogButtonsStartUpdateTutorialAndSettings() {
		quietStart();
		// Unlike the other tests this one seeds no currencies, and each button is tried on its own
		// fresh start in firstRunButton.
		assertEquals(Intents.ACTION_UPDATE_INITIAL, firstRunButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Intents.ACTION_TUTORIAL, firstRunButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(Intents.ACTION_PREFERENCES, firstRunButton(DialogInterface.BUTTON_NEUTRAL));
	}

	private String firstRunButton(int which) {
		MainActivity a = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.first_run_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(which).performClick();
		// Runs whatever the click posted before the started intent is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(a).getNextStartedActivity().getAction();
	}

	@Test
	public void whatsNewIsShownOncePerVersion() {
		// quietStart is skipped here so the what's-new dialog appears. After its positive button,
		// a second start must add no shown dialog.
		seed();
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.whats_new_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		int shown = ShadowDialog.getShownDialogs().size();

		start();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void overdueRateCheckStartsTheSampleUpdateWhenWebUpdatesAreOff() {
		quietStart();
		seed();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("parent_web_updates", false)
				.putString("edittext_check_days", "2").putLong("last_update", System.currentTimeMillis() - 3 * DAY).commit();
		assertEquals(Intents.ACTION_UPDATE_FAKE, shadowOf(start()).getNextStartedActivity().getAction());
	}

	@Test
	public void rateCheckWithinTheCheckDaysStartsNothing() {
		quietStart();
		seed();
		// Check days 3 with the last update 2 days back is still inside the window, so the start
		// launches nothing.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("edittext_check_days", "3")
				.putLong("last_update", System.currentTimeMillis() - 2 * DAY).commit();
		assertNull(shadowOf(start()).getNextStartedActivity());
	}

	@Test
	public void calculatorGetsTheFocusedAmountAndItsResultIsConverted() {
		quietStart();
		seed();
		MainActivity a = start();
		// The focused field decides what goes to the calculator: 5 typed into the EUR field is
		// sent as value 5.
		a.findViewById(R.id.bg).requestFocus();
		press(a, R.id.m, R.id.calculator); // 5 EUR
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals(Intents.ACTION_CALCULATOR, request.getAction());
		assertEquals("5", request.getStringExtra("value"));

		// The result 8 arrives as the intent's action and lands in the focused EUR field: 8 × 25 =
		// 200 CZK, 8 × 0.5 = 4 GBP, 8 × 2 = 16 USD.
		shadowOf(a).receiveResult(request, MainActivity.RESULT_OK, new Intent("8"));
		assertEquals("200|8|4|16", fields(a));
	}

	@Test
	public void keypadOpensAboutListSettingsAndMoreApps() {
		quietStart();
		seed();
		MainActivity a = start();
		assertEquals(AboutActivity.class.getName(), started(a, R.id.K).getComponent().getClassName());
		assertEquals(Intents.ACTION_ABOUT, started(a, R.id.r).getAction());
		assertEquals(Intents.ACTION_LIST, started(a, R.id.J).getAction());
		assertEquals(Intents.ACTION_PREFERENCES, started(a, R.id.R).getAction());
		assertEquals(MoreAppsListActivity.class.getName(), started(a, R.id.M).getComponent().getClassName());
	}

	private static Intent started(MainActivity a, int key) {
		// Each press takes its own started intent off the queue, so the asserts follow press
		// order.
		press(a, key);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void crashIsSavedAndMailedOnTheNextStart() throws Exception {
		quietStart();
		seed();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// stands for the platform's handler, which would end the process
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
		try {
			MainActivity a = start();
			// Calls the handler that the app set during start in place of the no-op one. It must
			// write exactly one .stacktrace file whose text holds the exception message.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			File[] traces = a.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
			assertEquals(1, traces.length);
			assertTrue(new String(Files.readAllBytes(traces[0].toPath())).contains("boom"));

			// The next start finds the saved trace, mails it through a chooser with the message in
			// the body, and deletes the file.
			Intent chooser = shadowOf(start()).getNextStartedActivity();
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
			assertEquals(0, a.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace")).length);
		} finally {
			// Restores the earlier handler even when an assertion fails, so later tests do not
			// inherit the app's handler.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** The first field has the keypad at start, the decimal key included. */
	@Test
	public void decimalKeyAsFirstKeyTypesIntoTheFirstField() {
		quietStart();
		seed();
		MainActivity a = start();
		press(a, R.id.x, R.id.m); // .5 CZK
		// .5 CZK is 0.02 EUR, 0.01 GBP and 0.04 USD.
		assertEquals(".5|0.02|0.01|0.04", fields(a));
	}

	/** A spinner change reads the last edited amount with the separators of the settings. */
	@Test
	public void spinnerChangeConvertsAnAmountWithThousandsSeparators() {
		quietStart();
		seed();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("edittext_thousands_sep", ",").commit();
		MainActivity a = start();
		press(a, R.id.i, R.id.h, R.id.h, R.id.h, R.id.h); // 10,000 CZK
		// The typed field keeps the digits as typed, without separators; the converted values here
		// stay under a thousand.
		assertEquals("10000|400|200|800", fields(a));
		a.findViewById(R.id.bh).requestFocus();
		press(a, R.id.calculator);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), MainActivity.RESULT_OK, new Intent("1,000"));
		// 1,000 GBP in the focused field is 2,000 EUR, 50,000 CZK and 4,000 USD, now formatted
		// with commas, and the CZK field is rewritten as well.
		assertEquals("50,000|2,000|1,000|4,000", fields(a));

		((Spinner) a.findViewById(R.id.aI)).setSelection(0); // USD -> CZK
		ShadowLooper.idleMainLooper();
		// The last edited amount, 1,000 GBP, is read with its comma as a thousands separator, so
		// the last field, switched to CZK, shows 50,000 like the first.
		assertEquals("50,000|2,000|1,000|50,000", fields(a));
	}
}
