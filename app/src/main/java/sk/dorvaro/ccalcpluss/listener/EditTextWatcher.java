/*
 * Mirrors one amount field into its partner as the reciprocal. After each edit, non-empty text is
 * parsed, inverted and written into the other EditText through the shared formatter, and a parse
 * failure shows a toast instead.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import sk.dorvaro.ccalcpluss.CalculatorActivity;
import sk.dorvaro.ccalcpluss.MainActivity;
import sk.dorvaro.ccalcpluss.R;
import sk.dorvaro.ccalcpluss.helper.SingletonFunctionality;

public class EditTextWatcher implements TextWatcher
{

	private Activity activity;
	private int fieldId = -1;

	public EditTextWatcher(Activity activity, int id)
	{
		this.activity = activity;
		this.fieldId = id;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		EditText field2 = null;
		Double value = null;
		// Edits to R.id.be are written to R.id.aR; edits to any other id, R.id.aR included, are
		// written to R.id.be.
		switch (fieldId)
		{
			case (R.id.be):
				field2 = (EditText)activity.findViewById(R.id.aR);
				break;
			case (R.id.aR):
				field2 = (EditText)activity.findViewById(R.id.be);
				break;
			default:
				field2 = (EditText)activity.findViewById(R.id.be);
				break;
		}
		// Empty text is skipped, so clearing one field leaves its partner's text as it was.
		if (!"".equals(s.toString()))
		{
			try
			{
				// Reads the separators of the settings, and accepts a comma as the decimal
				// separator, so "0,5" parses as 0.5 and the other field gets 2.
				value = new Double(CalculatorActivity.normalizeNumber(activity, s.toString()).replace(',', '.'));
				// This is double division, so 4 becomes 0.25 and 0 becomes Infinity rather than
				// throwing.
				value = 1 / value.doubleValue();

				// Called for its side effect of re-applying the decimal-places pattern to the
				// static formatter before getFormatter reads it.
				SingletonFunctionality.getInstance(activity);
				field2.setText(MainActivity.formatNumber(activity, SingletonFunctionality.getFormatter().format(value)));
			}
			catch (Exception e)
			{
				Toast.makeText(activity, activity.getString(R.string.bw), 1000).show();
			}
		}
	}
}
