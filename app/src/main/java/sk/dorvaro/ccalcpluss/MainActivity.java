package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.ccalcpluss.adapter.ListDropDownAdapter;
import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.Alerts;
import sk.dorvaro.ccalcpluss.helper.ErrorReporter;
import sk.dorvaro.ccalcpluss.helper.Intents;
import sk.dorvaro.ccalcpluss.helper.Prefs;
import sk.dorvaro.ccalcpluss.listener.CalculateKeyListener;
import sk.dorvaro.ccalcpluss.listener.FlipAnimListener;
import sk.dorvaro.ccalcpluss.listener.NumericOnKeyListener;
import sk.dorvaro.ccalcpluss.listener.OnClickListener;
import sk.dorvaro.ccalcpluss.listener.OnItemSelectedListener;
import sk.dorvaro.ccalcpluss.listener.OnLongClickListener;
import sk.dorvaro.ccalcpluss.listener.ValueFocusChangeListener;
import sk.dorvaro.ccalcpluss.ojects.Currency;

/**
 * The converter: four currencies over four amount fields; an amount typed in one field is
 * converted into the other three. Stored rates are units per 1 EUR (value) and EUR per unit
 * (ivalue).
 */
public class MainActivity extends Activity
{

	private static final int REQUEST_CALCULATOR = 1;
	private static final long DAY = 24L * 3600 * 1000;
	private static final int[] SPINNERS = {R.id.aF, R.id.aG, R.id.aH, R.id.aI};
	private static final int[] FIELDS = {R.id.bf, R.id.bg, R.id.bh, R.id.bi};
	private static final int[] KEYS = {R.id.h, R.id.i, R.id.j, R.id.k, R.id.l, R.id.m, R.id.n, R.id.o, R.id.p,
			R.id.q, R.id.t, R.id.x, R.id.Q, R.id.r, R.id.K, R.id.J, R.id.R, R.id.M};

	private NumericOnKeyListener keyListener;
	private FlipAnimListener flipListener;
	private OnClickListener dialogListener = new OnClickListener(this);
	private int lastEditedField = 1;
	/**
	 * Set while the first-run dialog is up; only its update and settings buttons clear it, so
	 * after the tutorial it is not shown again by this screen.
	 */
	private boolean updateDialogShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		keyListener = new NumericOnKeyListener(this);
		OnLongClickListener longClickListener = new OnLongClickListener(this);
		for (int i = 0; i < KEYS.length; i++)
		{
			findViewById(KEYS[i]).setOnClickListener(keyListener);
		}
		findViewById(R.id.t).setOnLongClickListener(longClickListener);
		ValueFocusChangeListener focusListener = new ValueFocusChangeListener(keyListener, longClickListener);
		CalculateKeyListener calculateListener = new CalculateKeyListener(this);
		OnItemSelectedListener selectedListener = new OnItemSelectedListener(this);
		for (int i = 0; i < FIELDS.length; i++)
		{
			findViewById(FIELDS[i]).setOnFocusChangeListener(focusListener);
			findViewById(FIELDS[i]).setOnKeyListener(calculateListener);
			((Spinner)findViewById(SPINNERS[i])).setOnItemSelectedListener(selectedListener);
		}
		// The first field takes the keypad's input until another is chosen.
		findViewById(R.id.bf).requestFocus();
		findViewById(R.id.calculator).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(Intents.ACTION_CALCULATOR);
				intent.putExtra("value", focusedField().getText().toString());
				startActivityForResult(intent, REQUEST_CALCULATOR);
			}
		});

		// Installed once per process: a second init would make the reporter its own previous
		// handler.
		ErrorReporter reporter = ErrorReporter.getInstance();
		if (Thread.getDefaultUncaughtExceptionHandler() != reporter)
		{
			reporter.init(getApplicationContext());
		}
		reporter.sendStackTraces(this);
		Alerts.showWhatsNew(this);

		// One check per launch, and none before the first-run dialog has brought in currencies.
		if (savedInstanceState == null && Prefs.isParentCheck(this) && !DB.getCurrencies(this, false, false).isEmpty()
				&& System.currentTimeMillis() - Prefs.getLastUpdate(this) >= Prefs.getCheckDays(this) * DAY)
		{
			startActivity(new Intent(Prefs.isParentWebUpdates(this) ? Intents.ACTION_UPDATE : Intents.ACTION_UPDATE_FAKE));
		}
	}

	/**
	 * Currencies may have been changed in other screens, so the spinners are filled again; each
	 * keeps its currency while that is still active.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		List currencies = DB.getCurrencies(this, true, true);
		for (int i = 0; i < SPINNERS.length; i++)
		{
			Spinner spinner = (Spinner)findViewById(SPINNERS[i]);
			Currency shown = (Currency)spinner.getSelectedItem();
			int position = Math.min(i, currencies.size() - 1);
			for (int j = 0; shown != null && j < currencies.size(); j++)
			{
				if (shown.getCode().equals(((Currency)currencies.get(j)).getCode()))
				{
					position = j;
				}
			}
			spinner.setAdapter(new ListDropDownAdapter(this, currencies));
			if (position >= 0)
			{
				spinner.setSelection(position);
			}
		}
		startTicker();

		if (!updateDialogShown && DB.getCurrencies(this, false, false).isEmpty())
		{
			updateDialogShown = true;
			dialogListener.setMode(OnClickListener.MODE_UPDATE);
			new AlertDialog.Builder(this)
					.setTitle(R.string.first_run_title)
					.setMessage(R.string.first_run_message)
					.setPositiveButton(R.string.label_update, dialogListener)
					.setNegativeButton(R.string.label_tutorial, dialogListener)
					.setNeutralButton(R.string.label_settings, dialogListener)
					.show();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (flipListener != null)
		{
			flipListener.cancelPendingFlip();
		}
	}

	/**
	 * The calculator returns its display text in the result Intent's action.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_CALCULATOR && resultCode == RESULT_OK)
		{
			EditText field = focusedField();
			field.setText(data.getAction());
			calculate(field);
		}
	}

	/**
	 * Converts the amount in field into the other three fields and remembers the field as last
	 * edited; a field without a number empties the other three.
	 */
	public void calculate(View field)
	{
		int source = 0;
		while (FIELDS[source] != field.getId())
		{
			source++;
		}
		lastEditedField = source + 1;
		Currency currency = (Currency)((Spinner)findViewById(SPINNERS[source])).getSelectedItem();
		Double amount = parseAmount(((EditText)field).getText().toString());
		for (int i = 0; i < FIELDS.length; i++)
		{
			if (i == source)
			{
				continue;
			}
			if (amount == null || currency == null)
			{
				((EditText)findViewById(FIELDS[i])).setText("");
			}
			else
			{
				convert(SPINNERS[i], currency.getCode(), true, amount, currency.getIvalue().doubleValue(), FIELDS[i]);
			}
		}
	}

	/**
	 * Writes value, an amount of the currency code whose inverse rate (EUR per unit) is ivalue,
	 * into fieldId in the currency selected in spinnerId. With round the amount is rounded to the
	 * decimal places of the settings, otherwise it is written in full.
	 */
	public void convert(int spinnerId, String code, boolean round, Double value, Double ivalue, int fieldId)
	{
		Currency target = (Currency)((Spinner)findViewById(spinnerId)).getSelectedItem();
		double amount = code.equals(target.getCode()) ? value.doubleValue()
				: value.doubleValue() * ivalue.doubleValue() * target.getValue().doubleValue();
		((EditText)findViewById(fieldId)).setText(round ? roundedText(amount) : formatNumber(this, String.valueOf(amount)));
	}

	/**
	 * The position, 1 to 4, of the field whose amount the others were converted from.
	 */
	public int getLastEditedField()
	{
		return lastEditedField;
	}

	/**
	 * The ticker shows the rates of the selected currencies, so it follows every selection.
	 */
	public void onSpinnerSelection()
	{
		startTicker();
	}

	public void onUpdateDialogClosed()
	{
		updateDialogShown = false;
	}

	/**
	 * Writes a plain number, e.g. "1234.5" or "1.0E-4", with the thousands and decimal separators
	 * of the settings, without rounding it.
	 */
	public static String formatNumber(Context context, String number)
	{
		if (number.contains("E"))
		{
			number = new BigDecimal(number).toPlainString();
		}
		int point = number.indexOf('.');
		String integer = point < 0 ? number : number.substring(0, point);
		String thousands = Prefs.getThousandsSeparator(context);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < integer.length(); i++)
		{
			// a separator before every third digit from the right, never after a sign
			if (i > 0 && (integer.length() - i) % 3 == 0 && Character.isDigit(integer.charAt(i - 1)))
			{
				result.append(thousands);
			}
			result.append(integer.charAt(i));
		}
		if (point >= 0)
		{
			result.append(Prefs.getDecimalSeparator(context)).append(number.substring(point + 1));
		}
		return result.toString();
	}

	/**
	 * Undoes formatNumber; null when the text is no number.
	 */
	private Double parseAmount(String text)
	{
		try
		{
			return Double.valueOf(text.replace(Prefs.getThousandsSeparator(this), "").replace(Prefs.getDecimalSeparator(this), "."));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Rounded through BigDecimal rather than the shared DecimalFormat, whose output follows the
	 * device locale while formatNumber expects a '.' decimal point.
	 */
	private String roundedText(double amount)
	{
		return formatNumber(this, BigDecimal.valueOf(amount).setScale(Prefs.getDecimalPlaces(this), RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString());
	}

	private EditText focusedField()
	{
		int id = keyListener.getTargetId();
		return (EditText)findViewById(id == -1 ? R.id.bf : id);
	}

	private void startTicker()
	{
		if (flipListener != null)
		{
			flipListener.cancelPendingFlip();
		}
		ArrayList texts = new ArrayList();
		for (int i = 0; i < SPINNERS.length; i++)
		{
			Currency currency = (Currency)((Spinner)findViewById(SPINNERS[i])).getSelectedItem();
			if (currency != null && !"EUR".equals(currency.getCode()))
			{
				texts.add("1 EUR = " + roundedText(currency.getValue().doubleValue()) + " " + currency.getCode());
			}
		}
		TextView ticker = (TextView)findViewById(R.id.ak);
		ticker.setText("");
		ticker.setVisibility(Prefs.isHideRates(this) ? View.GONE : View.VISIBLE);
		if (!Prefs.isHideRates(this) && !texts.isEmpty())
		{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.a);
			flipListener = new FlipAnimListener(this, (String[])texts.toArray(new String[texts.size()]), animation);
			animation.setAnimationListener(flipListener);
			ticker.startAnimation(animation);
		}
	}
}
