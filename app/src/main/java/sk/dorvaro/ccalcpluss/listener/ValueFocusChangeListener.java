/*
 * When a field gains focus, it becomes the target of both the keypad and long-click listeners and
 * gets one background drawable; on losing focus it gets the other, and the targets stay unchanged.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.view.View;

import sk.dorvaro.ccalcpluss.R;

public class ValueFocusChangeListener implements View.OnFocusChangeListener
{

	private NumericOnKeyListener keyListener;
	private OnLongClickListener longClickListener;

	public ValueFocusChangeListener(NumericOnKeyListener keyListener, OnLongClickListener longCkickListener)
	{
		this.keyListener = keyListener;
		this.longClickListener = longCkickListener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus)
		{
			keyListener.setTargetId(v.getId());
			longClickListener.setTargetId(v.getId());
			v.setBackgroundResource(R.drawable.k);
		}
		else
		{
			v.setBackgroundResource(R.drawable.l);
		}
	}

}
