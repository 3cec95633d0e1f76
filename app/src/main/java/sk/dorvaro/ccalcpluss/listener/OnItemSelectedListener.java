/*
 * Recomputes amounts when one of four currency spinners changes. Spinners aF to aI are paired with
 * fields bf to bi and numbered 1 to 4. If the changed spinner belongs to the last edited field,
 * that field is recalculated through calculate. Otherwise the last edited field's amount and its
 * spinner's currency are read and converted into the field under the changed spinner.
 * MainActivity.onSpinnerSelection is called first on every selection.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import sk.dorvaro.ccalcpluss.MainActivity;
import sk.dorvaro.ccalcpluss.R;
import sk.dorvaro.ccalcpluss.helper.Prefs;
import sk.dorvaro.ccalcpluss.ojects.Currency;

public class OnItemSelectedListener implements AdapterView.OnItemSelectedListener
{

	MainActivity activity;

	/**
	 * Default constructor, prepares members which are needed in the {@link
	 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView,
	 * android.view.View, int, long)} method.
	 * @param activity
	 */
	public OnItemSelectedListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{

		int currSelectedFieldId = -1; // the position (1-4) of the spinner the call came from
		int lastSelectedFieldId = -1; // the id of the previously,, last edited field, which we therefore want to preserve
		int lastSelectedSpinnerId = -1; // the id of the spinner located atop the lastSelectedField

		activity.onSpinnerSelection();

		switch (parent.getId())
		{
			case (R.id.aF):
				currSelectedFieldId = 1;
				break;
			case (R.id.aG):
				currSelectedFieldId = 2;
				break;
			case (R.id.aH):
				currSelectedFieldId = 3;
				break;
			case (R.id.aI):
				currSelectedFieldId = 4;
				break;

			default:
		}

		// For example, editing field 2 and then changing spinner aG takes this branch and
		// recalculates from bg.
		if (activity.getLastEditedField() == currSelectedFieldId)
		{
			switch (parent.getId())
			{
				case (R.id.aF):
					lastSelectedFieldId = R.id.bf;
					break;
				case (R.id.aG):
					lastSelectedFieldId = R.id.bg;
					break;
				case (R.id.aH):
					lastSelectedFieldId = R.id.bh;
					break;
				case (R.id.aI):
					lastSelectedFieldId = R.id.bi;
					break;
				default:
					lastSelectedFieldId = -1;
			}
			activity.calculate(activity.findViewById(lastSelectedFieldId));
		}
		else
		{
			// Every inner case picks the same pair, so the source depends only on the last edited
			// position: 1 gives aF and bf, 2 gives aG and bg, 3 gives aH and bh, and 4 gives aI
			// and bi. Any other position leaves both ids at -1.
			switch (activity.getLastEditedField())
			{
				case (1):
					switch (parent.getId())
					{
						case (R.id.aG):
							lastSelectedSpinnerId = R.id.aF;
							lastSelectedFieldId = R.id.bf;
							break;
						case (R.id.aH):
							lastSelectedSpinnerId = R.id.aF;
							lastSelectedFieldId = R.id.bf;
							break;
						case (R.id.aI):
							lastSelectedSpinnerId = R.id.aF;
							lastSelectedFieldId = R.id.bf;
							break;
						default:
							lastSelectedSpinnerId = R.id.aF;
							lastSelectedFieldId = R.id.bf;
							break;
					}
					break;
				case (2):
					switch (parent.getId())
					{
						case (R.id.aF):
							lastSelectedSpinnerId = R.id.aG;
							lastSelectedFieldId = R.id.bg;
							break;
						case (R.id.aH):
							lastSelectedSpinnerId = R.id.aG;
							lastSelectedFieldId = R.id.bg;
							break;
						case (R.id.aI):
							lastSelectedSpinnerId = R.id.aG;
							lastSelectedFieldId = R.id.bg;
							break;
						default:
							lastSelectedSpinnerId = R.id.aG;
							lastSelectedFieldId = R.id.bg;
							break;
					}
					break;
				case (3):
					switch (parent.getId())
					{
						case (R.id.aF):
							lastSelectedSpinnerId = R.id.aH;
							lastSelectedFieldId = R.id.bh;
							break;
						case (R.id.aG):
							lastSelectedSpinnerId = R.id.aH;
							lastSelectedFieldId = R.id.bh;
							break;
						case (R.id.aI):
							lastSelectedSpinnerId = R.id.aH;
							lastSelectedFieldId = R.id.bh;
							break;
						default:
							lastSelectedSpinnerId = R.id.aH;
							lastSelectedFieldId = R.id.bh;
							break;
					}
					break;
				case (4):
					lastSelectedFieldId = R.id.bi;
					switch (parent.getId())
					{
						case (R.id.aF):
							lastSelectedSpinnerId = R.id.aI;
							break;
						case (R.id.aG):
							lastSelectedSpinnerId = R.id.aI;
							break;
						case (R.id.aH):
							lastSelectedSpinnerId = R.id.aI;
							break;
						default:
							lastSelectedSpinnerId = R.id.aI;
							break;
					}
					break;
				default:
					lastSelectedFieldId = -1;
					lastSelectedSpinnerId = -1;
					break;
			}

			Double lastFieldValue = null;
			// Thousands separators are stripped before the decimal separator becomes a dot. With
			// "." for thousands and "," for decimals, "1.234,5" therefore reads as 1234.5 instead
			// of losing its decimal point.
			try
			{
				// Reads the amount with the thousands and decimal separators of the settings.
				lastFieldValue = new Double(((EditText)activity.findViewById(lastSelectedFieldId)).getText().toString()
						.replace(Prefs.getThousandsSeparator(activity), "").replace(Prefs.getDecimalSeparator(activity), "."));
			}
			catch (Exception e)
			{
				return; // no point going further with empty last field
			}

			// The currency comes from the spinner over the source field, not from the changed one;
			// its code and ivalue are passed to convert together with the amount.
			Currency selectedCurrency = (Currency)((Spinner)activity.findViewById(lastSelectedSpinnerId)).getSelectedItem();
			String currencyCode = selectedCurrency.getCode();
			Double currencyValue = selectedCurrency.getIvalue().doubleValue();

			// Continuing the example, with field 2 holding 1234.5 and spinner aF changed,
			// convert(R.id.aF, the code of aG's currency, true, 1234.5, its ivalue, R.id.bf)
			// writes into bf. A spinner id that matches none of the four cases converts nothing.
			switch (parent.getId())
			{
				case (R.id.aF):
					activity.convert(R.id.aF, currencyCode, true, lastFieldValue, currencyValue, R.id.bf);
					break;
				case (R.id.aG):
					activity.convert(R.id.aG, currencyCode, true, lastFieldValue, currencyValue, R.id.bg);
					break;
				case (R.id.aH):
					activity.convert(R.id.aH, currencyCode, true, lastFieldValue, currencyValue, R.id.bh);
					break;
				case (R.id.aI):
					activity.convert(R.id.aI, currencyCode, true, lastFieldValue, currencyValue, R.id.bi);
					break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
