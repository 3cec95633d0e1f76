/*
 * Runs a four-function calculator whose keypad feeds an EditText by dispatching synthetic key
 * events, so the text field itself handles inserting at the cursor and deleting. The first operand
 * is kept in value and the pending operator in operation. The second operand is read back from the
 * display text when an operator, percent or equals is pressed. freshInput, resultShown, operation
 * and inputState are static, so every instance shares them, and onCreate resets them. Numbers are
 * parsed and formatted with the separators from Prefs, and the OK key returns the display text to
 * the caller.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import sk.dorvaro.ccalcpluss.helper.Prefs;

public class CalculatorActivity extends Activity {
	
	private EditText display;
	/**
	 * The first operand, or null when nothing is pending. saveDisplayValue fills it from the
	 * display, and calculateResult clears it after each result.
	 */
	private BigDecimal value;

	/**
	 * Pending-operator codes. OP_MULTIPLY (0) and the literal 1 also serve as the two states of
	 * inputState for the clear key.
	 */
	private static final int OP_NONE = -1, OP_MULTIPLY = 0, OP_DIVIDE = 1,
			OP_ADD = 2, OP_SUBTRACT = 3; 
	/**
	 * Notification vibration pattern: wait 10 ms, then vibrate 50 ms.
	 */
	private static final long[] VIBRATE_PATTERN = { 10, 50 };

	private static int operation;
	/**
	 * When freshInput is false, the display shows a stored value or result that the next digit
	 * replaces. When resultShown is true, the display already reflects value, so an operator press
	 * does not apply the pending operation again.
	 */
	private static boolean freshInput, resultShown;
	private static Notification notification = new Notification();
	private static int inputState = 0;
	private static final KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.PREDICTIVE);

	/**
	 * Key code that onClick sends to the display after its switch; -1 means nothing is typed.
	 */
	private int pendingKeyCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h);
		notification.vibrate = VIBRATE_PATTERN;
		value = null;
		// The soft keyboard stays hidden and the field has no input type, so text arrives only
		// through the dispatched key events.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		((EditText)findViewById(R.id.ab)).setInputType(InputType.TYPE_NULL);
		operation = OP_NONE;
		freshInput = true;
		resultShown = false;
		inputState = OP_NONE;
		display = (EditText) findViewById(R.id.ab);
		
		// A caller can prefill the display through a "value" string extra.
		Intent i = getIntent();
		if (i != null) {
			if (i.hasExtra("value")) {
				display.setText(i.getStringExtra("value"));
			}
		}
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		
		// Listeners and the decimal key label are set here rather than in onCreate, so a separator
		// changed in settings appears on returning to this screen.
		findViewById(R.id.t).setOnClickListener(buttonListener);
		findViewById(R.id.t).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
    			// Returning false leaves the long press unconsumed, so the click may still run.
    			// The display is then empty, so the click sends no delete key.
    			clearAll();
    			showNotification();
				return false;
			}
		});
		findViewById(R.id.v).setOnClickListener(buttonListener);
		findViewById(R.id.U).setOnClickListener(buttonListener);
		findViewById(R.id.S).setOnClickListener(buttonListener);
		findViewById(R.id.N).setOnClickListener(buttonListener);
		findViewById(R.id.h).setOnClickListener(buttonListener);
		findViewById(R.id.i).setOnClickListener(buttonListener);
		findViewById(R.id.j).setOnClickListener(buttonListener);
		findViewById(R.id.k).setOnClickListener(buttonListener);
		findViewById(R.id.l).setOnClickListener(buttonListener);
		findViewById(R.id.m).setOnClickListener(buttonListener);
		findViewById(R.id.n).setOnClickListener(buttonListener);
		findViewById(R.id.o).setOnClickListener(buttonListener);
		findViewById(R.id.p).setOnClickListener(buttonListener);
		findViewById(R.id.q).setOnClickListener(buttonListener);
		findViewById(R.id.L).setOnClickListener(buttonListener);
		findViewById(R.id.T).setOnClickListener(buttonListener);
		findViewById(R.id.D).setOnClickListener(buttonListener);
		findViewById(R.id.E).setOnClickListener(buttonListener);
		findViewById(R.id.G).setOnClickListener(buttonListener);
		findViewById(R.id.Q).setOnClickListener(buttonListener);
		
		((Button)findViewById(R.id.E)).setText(Prefs.getDecimalSeparator(CalculatorActivity.this));		
    }
    
    /**
     * Vibrates only when the preference allows. The notification id is fixed, so each call
     * replaces the last one.
     */
    private void showNotification() {
		if (Prefs.isVibrate(this)) {
			NotificationManager nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			nm.notify(R.string.f, notification);
		}    	
    }

	/**
	 * Marks the display as showing a stored value, so the next digit starts a new number instead
	 * of appending.
	 */
	private void saveDisplayValue() {
		if (display.length() > 0) {
			value = parseDisplay();
			freshInput = false;
			resultShown = true;
			showNotification();
		}
	}

	private void showValue() {
		if (value != null) {
			// Rounds to the decimal-places preference with HALF_UP, then drops trailing zeros.
			// With 2 places, 0.6666667 becomes 0.67, and 2.5000000 becomes 2.5. The cursor then
			// moves to the end so typed keys append.
			String result = value.setScale(
					Prefs.getDecimalPlaces(this), RoundingMode.HALF_UP).stripTrailingZeros()
					.toPlainString();
			result = MainActivity.formatNumber(this, result);
			display.setText(result);
			display.setSelection(display.length());
		}
	}
	
	/**
	 * Runs before each digit or separator key is dispatched, so the first key after a result or
	 * operator empties the display first. inputState 0 arms the clear key to restore the operator
	 * label on its first press. The code 999 matches no operator, so the label is blanked.
	 */
	private void clearInput() {
		if (!freshInput) {
			display.setText("");
			freshInput = true;
			resultShown = false;
		}
    	inputState = OP_MULTIPLY;
    	setOperatorLabel(999);
	}
	
	/**
	 * Any code that is not an operator, such as 999, gives an empty label.
	 */
	private void setOperatorLabel(int operation) {
		String label;
		switch (operation) {
			case OP_NONE:
				label = "=";
				break;
			case OP_ADD:
				label = "+";
				break;
			case OP_SUBTRACT:
				label = "-";
				break;
			case OP_MULTIPLY:
				label = "*";
				break;
			case OP_DIVIDE:
				label = ":";
				break;
			default:
				label = "";
		}
		((TextView)findViewById(R.id.aQ)).setText(label);
	}
	
	/**
	 * value must be non-null whenever operation is one of the four operators. For OP_NONE,
	 * value is left unchanged.
	 */
	private void applyPendingOperation() {
		switch (operation) {
			case OP_MULTIPLY:
				value = value.multiply(parseDisplay());
				break;
			case OP_DIVIDE:
				// Seven places with HALF_UP, so 1/3 gives 0.3333333.
				if (!dividesByZero()) value = value.divide(parseDisplay(), 7, RoundingMode.HALF_UP);
				break;
			case OP_ADD:
				value = value.add(parseDisplay());
				break;
			case OP_SUBTRACT:
				value = value.subtract(parseDisplay());
				break;
		}
	}

	/**
	 * The display already holds the percent as a fraction, so + and - scale value itself: 200 +
	 * 10% gives 200 + 200×0.1 = 220, and 200 - 10% gives 180. Multiply and any other code give 200
	 * × 0.1 = 20, and divide gives 200 ÷ 0.1 = 2000.
	 */
	private void applyPercentOperation() {
		if (display.length() > 0) {
			switch (operation) {
				default:
					value = value.multiply(parseDisplay());
					break;
				case OP_DIVIDE:
					if (!dividesByZero()) value = value.divide(parseDisplay(), 7, RoundingMode.HALF_UP);
					break;
				case OP_ADD:
					value = value.add(value.multiply(parseDisplay()));
					break;
				case OP_SUBTRACT:
					value = value.subtract(value.multiply(parseDisplay()));
					break;
			}
		}
	}

	/**
	 * A zero divisor drops the pending calculation as clearing everything does, and leaves the
	 * display empty.
	 */
	private boolean dividesByZero() {
		if (parseDisplay().signum() != 0) {
			return false;
		}
		// After this, value is null, so the caller's showValue displays nothing.
		clearAll();
		return true;
	}

	/**
	 * Forgets the display, the first number and the pending operator.
	 */
	private void clearAll() {
		display.setText("");
		value = null;
		setOperatorLabel(999);
		operation = OP_NONE;
	}

	/**
	 * The "=" label appears only when a result exists. Resetting operation and value makes the
	 * next operator start from the displayed result. freshInput false makes the next digit replace
	 * that result.
	 */
	private void calculateResult(boolean percent) {
		if (percent) {
			applyPercentOperation();
		} else {
			applyPendingOperation();
		}
			
		showValue();
		if (value != null) {
			setOperatorLabel(OP_NONE);
		}
		operation = OP_NONE;
		showNotification();
		freshInput = false;
		value = null;
	}
	
	/**
	 * Strips thousands separators and turns the decimal separator into '.', so "1.234,5" becomes
	 * 1234.5. A '.' thousands separator is escaped because replaceAll takes a regex. Empty text
	 * and a lone separator count as 0.
	 */
	private BigDecimal parseDisplay() {
		String str = normalizeNumber(this, display.getText().toString());
		if ("".equals(str) || ".".equals(str)) {
			str = "0";
		}
		// Parsing goes through double, so digits beyond double precision are lost. Text that is
		// not a number throws NumberFormatException.
		return BigDecimal.valueOf(Double.parseDouble(str));
	}
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reset on every click; only the cases that set a key code cause typing below.
			pendingKeyCode = -1;

			switch (v.getId()) {
			case R.id.i:
				pendingKeyCode = KeyEvent.KEYCODE_1;
				clearInput();
				break;
			case R.id.j:
				pendingKeyCode = KeyEvent.KEYCODE_2;
				clearInput();
				break;
			case R.id.k:
				pendingKeyCode = KeyEvent.KEYCODE_3;
				clearInput();
				break;

			case R.id.l:
				pendingKeyCode = KeyEvent.KEYCODE_4;
				clearInput();
				break;
			case R.id.m:
				pendingKeyCode = KeyEvent.KEYCODE_5;
				clearInput();
				break;
			case R.id.n:
				pendingKeyCode = KeyEvent.KEYCODE_6;
				clearInput();
				break;

			case R.id.o:
				pendingKeyCode = KeyEvent.KEYCODE_7;
				clearInput();
				break;
			case R.id.p:
				pendingKeyCode = KeyEvent.KEYCODE_8;
				clearInput();
				break;
			case R.id.q:
				pendingKeyCode = KeyEvent.KEYCODE_9;
				clearInput();
				break;

			case R.id.h:
				pendingKeyCode = KeyEvent.KEYCODE_0;
				clearInput();
				break;

			case R.id.E:
				String sepDec = Prefs.getDecimalSeparator(CalculatorActivity.this);
				char[] charArray = new char[1];
				charArray[0] = sepDec.charAt(0);
				// Finds the key events that type the separator through the predictive key map and
				// uses the first event's key code. A second separator is refused when the display
				// already contains one.
				KeyEvent[] evts = keyCharacterMap.getEvents(charArray); 
				if (!display.getText().toString().contains(sepDec)) {
					pendingKeyCode = evts[0].getKeyCode();
				}
				clearInput();
				break;

			case R.id.v:
				// inputState -1 from onCreate matches neither branch, so until a digit is typed
				// this key only empties the display.
				display.setText("");
				// first press shows the pending operator again, second press clears everything
				if (inputState == OP_MULTIPLY) {
					setOperatorLabel(operation);
					inputState = 1;
				} else if (inputState == 1) {
					clearAll();
					inputState = OP_MULTIPLY;
				}
				showNotification();
				break;

			case R.id.U:
				if (display.length() > 0) {
					// Round-trips through parseDisplay, so "1.500" shows as "-1.5" after stripping
					// zeros and formatting.
					BigDecimal negated = parseDisplay().stripTrailingZeros().negate();
					String strVal = negated.toPlainString();
					String text = MainActivity.formatNumber(CalculatorActivity.this, strVal);
					display.setText(text);
					display.setSelection(display.length());
					showNotification();
				}
				break;

			case R.id.D:
				// Chains the pending operation when the display holds new input. For 2 + 3 then ÷,
				// this computes 5 and shows it. The shown number then becomes value. An empty
				// display or a lone "." keeps the old operator.
				if (value != null && !resultShown) {
					applyPendingOperation();
					showValue();
					resultShown = true;
				}
				if (display.getText().toString().length() > 0 && !".".equals(display.getText().toString())) {
					saveDisplayValue();
					setOperatorLabel(OP_DIVIDE);
					operation = OP_DIVIDE;
				}
				break;

			case R.id.N:
				// Same chaining and storing as the divide key, with multiply as the new operator.
				if (value != null && !resultShown) {
					applyPendingOperation();
					showValue();
					resultShown = true;
				}
				if (display.getText().toString().length() > 0 && !".".equals(display.getText().toString())) {
					saveDisplayValue();
					setOperatorLabel(OP_MULTIPLY);
					operation = OP_MULTIPLY;
				}
				break;

			case R.id.T:
				if (value != null && !resultShown) {
					applyPendingOperation();
					showValue();
					resultShown = true;
				}
				if (display.getText().toString().length() > 0 && !".".equals(display.getText().toString())) {
					saveDisplayValue();
					setOperatorLabel(OP_ADD);
					operation = OP_ADD;
				}
				break;

			case R.id.L:
				if (value != null && !resultShown) {
					applyPendingOperation();
					showValue();
					resultShown = true;
				}
				if (display.getText().toString().length() > 0 && !".".equals(display.getText().toString())) {
					saveDisplayValue();
					setOperatorLabel(OP_SUBTRACT);
					operation = OP_SUBTRACT;
				}
				break;

			case R.id.S:
				if (display.length() > 0 && operation != OP_NONE) {
					// Dividing by 100 always terminates, so the exact divide cannot throw. For
					// example, 10 becomes 0.1, which is shown and then applied by
					// calculateResult(true).
					BigDecimal percentValue = parseDisplay().divide(BigDecimal.valueOf(100.0));
					display.setText(MainActivity.formatNumber(CalculatorActivity.this, percentValue.toPlainString()));
					calculateResult(true);
				}
				break;

			case R.id.G:
				calculateResult(false);
				// inputState 1 makes the clear key wipe everything in one press after a result.
				inputState = 1;
				break;

			case R.id.Q:
				// The result travels as the Intent's action string, holding the display text with
				// its formatting separators.
				setResult(RESULT_OK, new Intent().setAction(display.getText().toString()));
				finish();
				break;

			case R.id.t:
				if (display.getText().length() > 0) {
					pendingKeyCode = KeyEvent.KEYCODE_DEL;
				}
				break;
			}

			if (pendingKeyCode != -1) {
				// A down and an up event make one complete key press, so the EditText inserts or
				// deletes one character at its cursor.
				display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, pendingKeyCode));
				display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, pendingKeyCode));
				showNotification();
			}
		}
	};
	

   	/**
   	 * Thousands separators are removed before the decimal separator is replaced. With "." for
   	 * thousands and "," for decimals, the reverse order would turn the decimal comma into "." and
   	 * then strip it.
   	 */
   	public static String normalizeNumber(Activity context, String str) {
		String sepDec = ""+Prefs.getDecimalSeparator(context);
		String sepTh = (".".equals(Prefs.getThousandsSeparator(context)) ? "\\." : 
				""+Prefs.getThousandsSeparator(context));
		return str.replaceAll(sepTh, "").replace(sepDec, ".");
	}
}
