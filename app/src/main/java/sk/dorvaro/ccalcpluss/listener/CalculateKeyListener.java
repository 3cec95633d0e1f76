package sk.dorvaro.ccalcpluss.listener;

import android.view.KeyEvent;
import android.view.View;

import sk.dorvaro.ccalcpluss.MainActivity;

/**
 * Triggers a recalculation whenever a key is released in the field.
 */
public class CalculateKeyListener implements View.OnKeyListener
{

	MainActivity activity;

	/**
	 * Default constructor, prepares members which are needed in the {@link
	 * android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)}
	 * method.
	 * @param activity
	 */
	public CalculateKeyListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			activity.calculate(v);
		}
		// Returning false leaves the key unconsumed, so the field still handles its own input.
		return false;
	}

}
