/*
 * Turns taps on keypad buttons into key events typed into the current target EditText, or opens
 * other screens. Digit, delete, enter and decimal-separator buttons map to a key code that is sent
 * as a down and up pair to the view last named through setTargetId, or to R.id.bf when none was
 * named. Navigation buttons vibrate and launch an intent or screen, then return before any typing.
 * Vibration, when Prefs enables it, is done by posting a shared notification.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixnotro.MoreApps;

import sk.dorvaro.ccalcpluss.AboutActivity;
import sk.dorvaro.ccalcpluss.MainActivity;
import sk.dorvaro.ccalcpluss.R;
import sk.dorvaro.ccalcpluss.helper.Intents;
import sk.dorvaro.ccalcpluss.helper.Prefs;

public class NumericOnKeyListener implements View.OnClickListener
{

	/**
	 * Android reads this pattern as 10 ms off, then 50 ms on.
	 */
	private static final long[] VIBRATE_PATTERN = {10, 50};
	/**
	 * Static, so every instance shares one notification; each constructor call sets its vibrate
	 * pattern again.
	 */
	private static Notification notification = new Notification();
	private static final KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.PREDICTIVE);
	private MainActivity activity;
	private int targetId = -1;

	public NumericOnKeyListener(MainActivity activity)
	{
		this.activity = activity;
		notification.vibrate = VIBRATE_PATTERN;
	}

	public final int getTargetId()
	{
		return targetId;
	}

	public final void setTargetId(int i)
	{
		this.targetId = i;
	}

	@Override
	public void onClick(View v)
	{
		int keyCode = -1;

		switch (v.getId())
		{
			case (R.id.h):
				keyCode = KeyEvent.KEYCODE_0;
				break;
			case (R.id.i):
				keyCode = KeyEvent.KEYCODE_1;
				break;
			case (R.id.j):
				keyCode = KeyEvent.KEYCODE_2;
				break;
			case (R.id.k):
				keyCode = KeyEvent.KEYCODE_3;
				break;

			case (R.id.l):
				keyCode = KeyEvent.KEYCODE_4;
				break;
			case (R.id.m):
				keyCode = KeyEvent.KEYCODE_5;
				break;
			case (R.id.n):
				keyCode = KeyEvent.KEYCODE_6;
				break;

			case (R.id.o):
				keyCode = KeyEvent.KEYCODE_7;
				break;
			case (R.id.p):
				keyCode = KeyEvent.KEYCODE_8;
				break;
			case (R.id.q):
				keyCode = KeyEvent.KEYCODE_9;
				break;

			case (R.id.r):
				vibrateFeedback();
				activity.startActivity(new Intent(Intents.ACTION_ABOUT));
				return;
			case (R.id.t):
				keyCode = KeyEvent.KEYCODE_DEL;
				break;
			case (R.id.x):
				String decimalSeparator = Prefs.getDecimalSeparator(activity);
				// Only the first character of the separator setting is typed.
				char[] decimalSeparatorChars = {decimalSeparator.charAt(0)};
				KeyEvent[] decimalSeparetorEvents = keyCharacterMap.getEvents(decimalSeparatorChars);
				// Runs before the -1 default below is applied, so it takes the same bf default.
				EditText activeField = (EditText)activity.findViewById(targetId == -1 ? R.id.bf : targetId);
				// only one decimal separator per field
				if (!activeField.getText().toString().contains(decimalSeparator))
				{
					// Only the first generated event's key code is kept, and it is replayed below
					// as a plain down and up pair. When the field already holds the separator,
					// keyCode stays -1, so nothing is typed and no vibration fires.
					keyCode = decimalSeparetorEvents[0].getKeyCode();
				}

				break;
			case (R.id.K):
				vibrateFeedback();
				AboutActivity.launch(activity);
				return;
			case (R.id.J):
				vibrateFeedback();
				activity.startActivity(new Intent(Intents.ACTION_LIST));
				return;
			case (R.id.R):
				vibrateFeedback();
				activity.startActivity(new Intent(Intents.ACTION_PREFERENCES));
				return;
			case (R.id.M):
				vibrateFeedback();
				MoreApps.show(activity);
				return;

			case (R.id.Q):
				keyCode = KeyEvent.KEYCODE_ENTER;
				break;
		}

		if (targetId == -1)
		{
			// Stored back into the field, so this default sticks until setTargetId replaces it.
			targetId = R.id.bf;
		}

		// A -1 code, from an unmapped button or a refused separator, sends nothing.
		if (keyCode != -1)
		{
			((EditText)activity.findViewById(targetId)).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			((EditText)activity.findViewById(targetId)).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			vibrateFeedback();
		}
	}

	private void vibrateFeedback()
	{
		if (Prefs.isVibrate(activity))
		{
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nm = (NotificationManager)activity.getSystemService(ns);
			nm.notify(R.string.f, notification);
		}
	}

}
