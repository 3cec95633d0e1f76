/*
 * Handles dialog button clicks according to a mode and payload that callers set before showing the
 * dialog. Update mode starts an update, tutorial or preferences activity and notifies
 * MainActivity. List-save mode saves the Currency map held in the payload. List-save and every
 * unmatched mode then reset the mode and payload, and either finish the activity or skip the
 * finish once.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import sk.dorvaro.ccalcpluss.ListCurrenciesActivity;
import sk.dorvaro.ccalcpluss.MainActivity;
import sk.dorvaro.ccalcpluss.helper.Currency;
import sk.dorvaro.ccalcpluss.helper.Intents;

public class OnClickListener implements DialogInterface.OnClickListener
{

	public static final int NO_MODE = -1;
	public static final int MODE_UPDATE = 1;
	public static final int MODE_LIST_SAVE = 2;
	private Activity activity;
	private Object payload;
	private boolean finishOnDismiss = true;
	private int mode = NO_MODE;

	public OnClickListener(Activity activity)
	{
		this.activity = activity;
	}

	public final void setPayload(Object payload)
	{
		this.payload = payload;
	}

	private boolean isFinishOnDismiss()
	{
		return finishOnDismiss;
	}

	public final void disableFinishOnDismiss()
	{
		this.finishOnDismiss = false;
	}

	/**
	 * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// MODE_UPDATE breaks before the default branch, so its mode, payload and finish flag stay
		// as they were; the BUTTON2 path also breaks before onUpdateDialogClosed.
		switch (mode)
		{
			case MODE_UPDATE:
				if (which == DialogInterface.BUTTON1)
				{
					activity.startActivity(new Intent(Intents.ACTION_UPDATE_INITIAL));
				}
				else if (which == DialogInterface.BUTTON2)
				{
					activity.startActivity(new Intent(Intents.ACTION_TUTORIAL));
					break;
				}
				else
				{
					if (which == DialogInterface.BUTTON3)
					{
						activity.startActivity(new Intent(Intents.ACTION_PREFERENCES));
					}
				}
				((MainActivity)activity).onUpdateDialogClosed();
				break;

			case MODE_LIST_SAVE:
				if (which == DialogInterface.BUTTON1)
				{
					@SuppressWarnings ("unchecked") HashMap<String, Currency> currencies = (HashMap<String, Currency>)payload;
					ListCurrenciesActivity listActivity = (ListCurrenciesActivity)activity;
					Iterator<String> it = currencies.keySet().iterator();
					// One timestamp is taken before the loop, so every currency saved by this
					// click shares it.
					long date = new Date().getTime();
					while (it.hasNext())
					{
						listActivity.saveCurrency(currencies.get(it.next()), date);
					}
				}
			// MODE_LIST_SAVE falls through to here for any button. A disabled finish lasts one
			// pass: after disableFinishOnDismiss the next pass skips finish and restores the flag,
			// and the pass after that finishes.
			default:
				mode = NO_MODE;
				payload = null;
				if (finishOnDismiss)
				{
					activity.finish();
				}
				else
				{
					finishOnDismiss = true;
				}
				break;
		}
	}

	public final void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Makes the listener neutral before an update report goes out as a notification: no mode, no
	 * payload, and no finish on the next dismissal.
	 */
	public final void setUpdateNotifyMode()
	{
		mode = NO_MODE;
		payload = null;
		finishOnDismiss = false;
	}
}
