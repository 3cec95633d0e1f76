/*
 * Starts CalculatorActivity with the CALCULATOR action and an optional value extra, presses keys
 * by view id and reads the display after each run. Tests cover the four operations, chained
 * operators, percent, sign, clearing, deleting, the separator setting, edge inputs and surviving a
 * trip to the background. The result goes back with RESULT_OK and the display text as the result
 * intent's action.
 */
package sk.dorvaro.ccalcpluss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sk.dorvaro.ccalcpluss.helper.Intents;

/**
 * The calculator as the converter opens it (action CALCULATOR with the amount as "value").
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	private CalculatorActivity start(String value) {
		Intent intent = new Intent(Intents.ACTION_CALCULATOR);
		if (value != null) {
			intent.putExtra("value", value);
		}
		return Robolectric.buildActivity(CalculatorActivity.class, intent).setup().get();
	}

	/**
	 * Reads the display after every key, so with no keys it returns the starting display, such as
	 * the handed 12.
	 */
	private static String press(Activity a, int... keys) {
		for (int key : keys) {
			a.findViewById(key).performClick();
		}
		return ((TextView) a.findViewById(R.id.ab)).getText().toString();
	}

	@Test
	public void computesOnTheHandedAmountAndReturnsTheDisplay() {
		CalculatorActivity a = start("12");
		assertEquals("12", press(a));
		assertEquals("15", press(a, R.id.T, R.id.k, R.id.G)); // 12 + 3 =
		assertEquals("=", ((TextView) a.findViewById(R.id.aQ)).getText().toString());

		press(a, R.id.Q);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The caller gets 15 from the result intent's action, not from an extra.
		assertEquals("15", shadowOf(a).getResultIntent().getAction());
		assertEquals(true, a.isFinishing());
	}

	@Test
	public void subtractMultiplyAndDivide() {
		assertEquals("-4", press(start(null), R.id.k, R.id.L, R.id.o, R.id.G)); // 3 - 7
		assertEquals("42", press(start(null), R.id.n, R.id.N, R.id.o, R.id.G)); // 6 * 7
		// Division is shown to six places: 1 divided by 3 gives 0.333333.
		assertEquals("0.333333", press(start(null), R.id.i, R.id.D, R.id.k, R.id.G)); // 1 : 3, 6 places
	}

	@Test
	public void operatorAfterOperatorAppliesThePendingOne() {
		// Each further operator first applies the pending one: 2 + 3 becomes 5, and 5 + 4 gives 9
		// at the end.
		assertEquals("9", press(start(null), R.id.j, R.id.T, R.id.k, R.id.T, R.id.l, R.id.G)); // 2 + 3 + 4
	}

	@Test
	public void percentAppliesToTheFirstOperand() {
		// Percent takes the second number as a share of the first: 10 % of 200 is 20, so plus
		// gives 220 and minus gives 180, while times gives 200 × 0.1 = 20.
		assertEquals("220", press(start(null), R.id.j, R.id.h, R.id.h, R.id.T, R.id.i, R.id.h, R.id.S)); // 200 + 10 %
		assertEquals("180", press(start(null), R.id.j, R.id.h, R.id.h, R.id.L, R.id.i, R.id.h, R.id.S)); // 200 - 10 %
		assertEquals("20", press(start(null), R.id.j, R.id.h, R.id.h, R.id.N, R.id.i, R.id.h, R.id.S)); // 200 * 10 %
	}

	@Test
	public void signKeyNegatesTheDisplay() {
		CalculatorActivity a = start("1234.5");
		assertEquals("-1234.5", press(a, R.id.U));
		assertEquals("1234.5", press(a, R.id.U));
	}

	@Test
	public void clearFirstEmptiesTheEntryThenEverything() {
		CalculatorActivity a = start(null);
		// C once drops only the 3: 2 + 4 = 6
		assertEquals("6", press(a, R.id.j, R.id.T, R.id.k, R.id.v, R.id.l, R.id.G));
		// C twice forgets 5 +: 4 = shows 4
		assertEquals("4", press(a, R.id.m, R.id.T, R.id.k, R.id.v, R.id.v, R.id.l, R.id.G));
	}

	@Test
	public void longPressOnDeleteEmptiesTheDisplay() {
		CalculatorActivity a = start("123");
		// A click removes one character, 123 to 12; the long click then empties the rest.
		assertEquals("12", press(a, R.id.t));
		a.findViewById(R.id.t).performLongClick();
		assertEquals("", press(a));
	}

	@Test
	public void decimalKeyFollowsTheSeparatorSetting() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("edittext_decimal_sep", ",").commit();
		CalculatorActivity a = start(null);
		assertEquals(",", ((TextView) a.findViewById(R.id.E)).getText().toString());
		// A second separator press after 1,5 adds nothing, so the display holds one comma.
		assertEquals("1,5", press(a, R.id.i, R.id.E, R.id.m, R.id.E));
		// 1,5 times 3 gives 4,5, so the comma is read as the decimal point.
		assertEquals("4,5", press(a, R.id.N, R.id.k, R.id.G)); // 1,5 * 3
	}

	/** Clearing everything drops the pending operator with its first number. */
	@Test
	public void afterClearingEverythingANewCalculationStarts() {
		// long press: 2 + 3, clear, 4 = shows 4
		CalculatorActivity a = start(null);
		press(a, R.id.j, R.id.T, R.id.k);
		a.findViewById(R.id.t).performLongClick();
		assertEquals("4", press(a, R.id.l, R.id.G));
		// C twice, then 5 %: no operator is pending, so the 5 stays
		assertEquals("5", press(start(null), R.id.m, R.id.v, R.id.v, R.id.m, R.id.S));
	}

	/** Zero divisors, a lone separator, operators in a row and leaving the screen give no crash and no wrong result. */
	@Test
	public void edgeInputsGiveNoCrashAndTheRightResult() {
		// Division by zero leaves an empty display, whether finished with = or %.
		assertEquals("", press(start(null), R.id.p, R.id.D, R.id.h, R.id.G)); // 8 : 0 =
		assertEquals("", press(start(null), R.id.p, R.id.D, R.id.h, R.id.S)); // 8 : 0 %
		// A lone separator counts as zero: 5 + . gives 5, and the sign key on . shows 0.
		assertEquals("5", press(start(null), R.id.m, R.id.T, R.id.E, R.id.G)); // 5 + . =
		assertEquals("0", press(start(null), R.id.E, R.id.U)); // . sign
		// A repeated plus is not applied twice, so 2 + + 3 gives 5. A minus right after times
		// replaces it, so 2 * - 3 gives 2 - 3 = -1.
		assertEquals("5", press(start(null), R.id.j, R.id.T, R.id.T, R.id.k, R.id.G)); // 2 + + 3 =
		assertEquals("-1", press(start(null), R.id.j, R.id.N, R.id.L, R.id.k, R.id.G)); // 2 * - 3 =

		ActivityController<CalculatorActivity> screen = Robolectric.buildActivity(
				CalculatorActivity.class, new Intent(Intents.ACTION_CALCULATOR).putExtra("value", "2")).setup();
		press(screen.get(), R.id.N, R.id.k); // 2 * 3, then leave and come back
		// The pending 2 times 3 outlives pause, stop, restart and resume, so = still gives 6.
		screen.pause().stop().restart().resume();
		assertEquals("6", press(screen.get(), R.id.G));
	}
}
