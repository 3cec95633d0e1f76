/*
 * Clears all four amount fields, bf, bg, bh and bi, on a long press of the view that
 * NumericOnKeyListener maps to delete; long presses on any other view do nothing.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.view.View;
import android.widget.EditText;

import sk.dorvaro.ccalcpluss.MainActivity;
import sk.dorvaro.ccalcpluss.R;

public class OnLongClickListener implements View.OnLongClickListener
{

	private MainActivity activity;
	private int targetId = -1;

	public OnLongClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * @see View.OnLongClickListener#onLongClick(View)
	 */
	@Override
	public boolean onLongClick(View v)
	{
		if (targetId == -1)
		{
			targetId = R.id.bf;
		}

		switch (v.getId())
		{
			case (R.id.t):
				((EditText)activity.findViewById(R.id.bf)).setText("");
				((EditText)activity.findViewById(R.id.bg)).setText("");
				((EditText)activity.findViewById(R.id.bh)).setText("");
				((EditText)activity.findViewById(R.id.bi)).setText("");
				break;
		}

		// Returns false even after clearing, so the long press is reported as not consumed.
		return false;
	}

	private int getTargetId()
	{
		return targetId;
	}

	public final void setTargetId(int i)
	{
		this.targetId = i;
	}
}
