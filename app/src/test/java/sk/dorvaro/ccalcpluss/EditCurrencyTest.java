/*
 * Tests the screen that adds, edits, deletes a currency and makes it the base, opened with the
 * EDIT action, with an optional CURR extra naming the currency. The screen shows its two rate
 * fields relative to the base stored by ListCurrenciesActivity.saveBaseCurrency. Saving converts
 * them back to rates per 1 EUR in the database, and each field writes its reciprocal into the
 * other as the user types. The helpers build the activity, type or tap like a user and read a
 * field back as a double. The tests also cover lifecycle round trips, bad or empty input and
 * numbers shown with a thousands separator.
 */
package sk.dorvaro.ccalcpluss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.ojects.Currency;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: add, edit, delete and make base (EditActivity) and its reciprocal rate fields (EditTextWatcher). */
@RunWith(RobolectricTestRunner.class)
public class EditCurrencyTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Fixtures.storeFour(ctx);
	}

	/**
	 * A null code leaves out the CURR extra, which opens the screen to add a new currency.
	 */
	private static EditActivity start(String code) {
		Intent intent = new Intent("sk.dorvaro.ccalcpluss.intent.action.EDIT");
		if (code != null) {
			intent.putExtra("CURR", code);
		}
		return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
	}

	private static EditText field(EditActivity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** Types into a rate field the way a user does: the field gets the focus first. */
	private static void type(EditActivity a, int id, String text) {
		field(a, id).requestFocus();
		field(a, id).setText(text);
	}

	/** A finger's tap on a field: down, then up. */
	private static void tap(EditActivity a, int id) {
		long now = SystemClock.uptimeMillis();
		// Sends a down event and then an up event with the same timestamp at (1, 1), the minimum
		// for the view to treat it as a tap.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			field(a, id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		}
	}

	private static double number(EditActivity a, int id) {
		// Commas become points so a field shown with a comma decimal still parses; a thousands
		// separator would still make parseDouble fail.
		return Double.parseDouble(field(a, id).getText().toString().replace(',', '.'));
	}

	@Test
	public void addsACurrency() {
		EditActivity a = start(null);
		assertEquals("Add currency", a.getTitle().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.b)).isChecked());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.u).getVisibility());
		// The code is typed in lower case, but the save is looked up as "XAU", so the stored code
		// comes out in upper case.
		field(a, R.id.aO).setText("xau");
		field(a, R.id.aW).setText("Gold");
		type(a, R.id.be, "2");
		// Typing 2 into be writes 1 / 2 = 0.5 into aR before anything is saved.
		assertEquals(0.5, number(a, R.id.aR), 0);
		((CheckBox) a.findViewById(R.id.a)).setChecked(true);
		a.findViewById(R.id.I).performClick();

		Currency xau = DB.getCurrency(ctx, "XAU");
		assertEquals("Gold", xau.getName());
		assertEquals(2.0, xau.getValue().doubleValue(), 0);
		assertEquals(0.5, xau.getIvalue().doubleValue(), 0);
		assertTrue(xau.isCustom());
		assertTrue(xau.isActive());
		assertEquals("Currency saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void editLoadsAndSavesRatesRelativeToTheBase() {
		// USD becomes the base, stored with the parity 1 / 1.5 that the euro has in USD.
		ListCurrenciesActivity.saveBaseCurrency(ctx, "USD", String.valueOf(1 / 1.5));
		EditActivity a = start("GBP");
		assertEquals("Edit currency", a.getTitle().toString());
		assertEquals("GBP", field(a, R.id.aO).getText().toString());
		assertFalse(field(a, R.id.aO).isEnabled());
		assertEquals("Pound sterling", field(a, R.id.aW).getText().toString());
		// GBP's stored 0.8 per EUR is shown relative to USD at 1.5 per EUR: 0.8 / 1.5 ≈ 0.5333,
		// and its inverse is 1.5 / 0.8 = 1.875.
		assertEquals(0.8 / 1.5, number(a, R.id.be), 1e-9);
		assertEquals(1.5 / 0.8, number(a, R.id.aR), 1e-9);
		assertEquals("Delete", ((android.widget.Button) a.findViewById(R.id.C)).getText().toString());

		type(a, R.id.be, "0.5");
		a.findViewById(R.id.I).performClick();
		// 0.5 GBP per USD is saved back as 0.5 × 1.5 = 0.75 GBP per EUR, with the inverse 1 / 0.75
		// ≈ 1.3333.
		assertEquals(0.75, DB.getCurrency(ctx, "GBP").getValue().doubleValue(), 1e-9);
		assertEquals(1 / 0.75, DB.getCurrency(ctx, "GBP").getIvalue().doubleValue(), 1e-9);
	}

	@Test
	public void editingTheBaseLocksItsRatesAndHidesDelete() {
		EditActivity a = start("EUR");
		// No base was saved in this test, so EUR is the base and its rate is exactly 1.
		assertEquals(1.0, number(a, R.id.be), 0);
		assertFalse(field(a, R.id.be).isEnabled());
		assertFalse(field(a, R.id.aR).isEnabled());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.C).getVisibility());
	}

	@Test
	public void deleteAsksThenRemovesTheCurrency() {
		EditActivity a = start("GBP");
		a.findViewById(R.id.C).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete GBP?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(DB.getCurrency(ctx, "GBP"));
		assertEquals("Currency deleted.", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void makeBaseStoresCodeAndParity() {
		EditActivity a = start("GBP");
		a.findViewById(R.id.u).performClick();
		// The parity saved is 1 / 0.8 = 1.25, the euros in one pound, after the code and a
		// semicolon.
		assertEquals("GBP;1.25", ListCurrenciesActivity.baseCurrencyOf(ctx, false));
		assertTrue(a.isFinishing());
	}

	/** The parity is EUR per unit (as the list's "set base" stores it), whatever the base was before. */
	@Test
	public void makeBaseUnderAnotherBaseStoresTheEuroParity() {
		ListCurrenciesActivity.saveBaseCurrency(ctx, "USD", String.valueOf(1 / 1.5));
		start("GBP").findViewById(R.id.u).performClick();
		String[] base = ListCurrenciesActivity.baseCurrencyOf(ctx, false).split(";");
		assertEquals("GBP", base[0]);
		assertEquals(1.25, Double.parseDouble(base[1]), 1e-9);
	}

	@Test
	public void saveWithoutCodeStoresNothing() {
		EditActivity a = start(null);
		field(a, R.id.aW).setText("Nameless");
		a.findViewById(R.id.I).performClick();
		// Without a code nothing is saved, so the database still holds only the four rows from
		// setUp and the screen stays open.
		assertEquals(4, DB.getCurrencies(ctx, false, false).size());
		assertFalse(a.isFinishing());
	}

	@Test
	public void eachRateFieldWritesTheReciprocalIntoTheOther() {
		EditActivity a = start(null);
		type(a, R.id.be, "2");
		assertEquals(0.5, number(a, R.id.aR), 0);
		type(a, R.id.aR, "4");
		// It works the other way too: 4 in aR makes be 1 / 4 = 0.25.
		assertEquals(0.25, number(a, R.id.be), 0);
	}

	@Test
	public void commaDecimalIsAccepted() {
		EditActivity a = start(null);
		type(a, R.id.be, "0,5");
		// "0,5" is read as 0.5, so the inverse is 2.
		assertEquals(2.0, number(a, R.id.aR), 0);
	}

	@Test
	public void badInputToastsAndClearingLeavesTheOtherField() {
		EditActivity a = start(null);
		type(a, R.id.be, "2");
		field(a, R.id.be).setText("abc");
		assertEquals("Not a valid number.", ShadowToast.getTextOfLatestToast());
		// The unparsable text leaves the last good inverse, 0.5, in place.
		assertEquals(0.5, number(a, R.id.aR), 0);
		field(a, R.id.be).setText("");
		assertEquals(0.5, number(a, R.id.aR), 0);
	}

	/** Taps that pile up no watchers; a new currency stays Active; the stored rates are exact reciprocals. */
	@Test
	public void repeatedTapsAndLeavingKeepTheFormConsistent() {
		ActivityController<EditActivity> screen = Robolectric.buildActivity(
				EditActivity.class, new Intent("sk.dorvaro.ccalcpluss.intent.action.EDIT")).setup();
		// The screen goes through a full stop and restart before any input, so anything set up
		// when the screen comes back is in place before the taps.
		screen.pause().stop().restart().resume();
		EditActivity a = screen.get();
		assertTrue(((CheckBox) a.findViewById(R.id.b)).isChecked());
		tap(a, R.id.be);
		tap(a, R.id.be);
		tap(a, R.id.be);
		tap(a, R.id.aR);
		field(a, R.id.aR).setText("4");
		assertEquals(0.25, number(a, R.id.be), 0);
		tap(a, R.id.be);
		field(a, R.id.be).setText("27000");
		// 1 / 27000 = 0.0000370370… is shown rounded to six decimals.
		assertEquals("0.000037", field(a, R.id.aR).getText().toString());
		field(a, R.id.aO).setText("CUC");
		a.findViewById(R.id.I).performClick();
		Currency cuc = DB.getCurrency(ctx, "CUC");
		// The shown 0.000037 × 27000 is only 0.999, so passing with 1e-12 tolerance means the save
		// used the exact reciprocal and not the rounded text.
		assertEquals(1.0, 27000 * cuc.getIvalue().doubleValue(), 1e-12);
		assertTrue(cuc.isActive());
	}

	/** Edits not saved yet survive leaving the screen; a zero rate written with decimals, its inverse cleared, saves as 1. */
	@Test
	public void unsavedEditsSurviveLeavingAndAZeroRateSavesAsOne() {
		ListCurrenciesActivity.saveBaseCurrency(ctx, "USD", String.valueOf(1 / 1.5));
		ActivityController<EditActivity> screen = Robolectric.buildActivity(EditActivity.class,
				new Intent("sk.dorvaro.ccalcpluss.intent.action.EDIT").putExtra("CURR", "GBP")).setup();
		EditActivity a = screen.get();
		field(a, R.id.aW).setText("Sterling");
		type(a, R.id.be, "0.00");
		field(a, R.id.aR).setText("");
		// The edits are made before the stop and restart and are not saved until the click below.
		screen.pause().stop().restart().resume();
		assertEquals("Sterling", field(a, R.id.aW).getText().toString());
		assertEquals("0.00", field(a, R.id.be).getText().toString());
		a.findViewById(R.id.I).performClick();
		// The zero rate with its inverse cleared is saved as a rate of 1 relative to the base USD,
		// that is 1 × 1.5 = 1.5 GBP per EUR.
		assertEquals(1.5, DB.getCurrency(ctx, "GBP").getValue().doubleValue(), 1e-9);
		assertEquals("Sterling", DB.getCurrency(ctx, "GBP").getName());
	}

	/** With a thousands separator, the fields show "1 000"; Save and "Set as base" read that back. */
	@Test
	public void ratesShownWithAThousandsSeparatorAreReadBack() {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("edittext_thousands_sep", " ").commit();
		Fixtures.store(ctx, "KRW", "Won", 1500, false, true);
		// With KRW at 1500 per EUR as base, USD's rate relative to the base is 1.5 / 1500 = 0.001,
		// and its inverse is 1000.
		ListCurrenciesActivity.saveBaseCurrency(ctx, "KRW", String.valueOf(1 / 1500.0));
		EditActivity a = start("USD");
		// The inverse 1000 is shown with the space separator as "1 000".
		assertTrue(field(a, R.id.aR).getText().toString().startsWith("1 000"));
		a.findViewById(R.id.I).performClick();
		assertEquals("Currency saved.", ShadowToast.getTextOfLatestToast());
		// Saving reads "1 000" back as 1000 KRW per USD, which leaves the stored inverse at 1 /
		// 1.5 per EUR.
		assertEquals(1 / 1.5, DB.getCurrency(ctx, "USD").getIvalue().doubleValue(), 1e-9);

		start("USD").findViewById(R.id.u).performClick();
		assertEquals("USD", ListCurrenciesActivity.baseCurrencyOf(ctx, true));
		// Setting USD as base from the same separated fields stores the euro parity 1 / 1.5.
		assertEquals(1 / 1.5, Double.parseDouble(ListCurrenciesActivity.baseCurrencyOf(ctx, false).split(";")[1]), 1e-9);
	}
}
