/*
 * Cycles the TextView R.id.ak through an array of strings using a repeating animation. Each
 * animation start shows the current string and, unless Prefs hides rates, queues a message three
 * seconds later. The handler then loads R.anim.a, attaches it with this object as its listener and
 * starts it, which calls onAnimationStart again, while each animation end advances the index.
 * cancelPendingFlip removes the queued message and so stops the loop.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import sk.dorvaro.ccalcpluss.R;
import sk.dorvaro.ccalcpluss.helper.Prefs;

public class FlipAnimListener implements Animation.AnimationListener
{

	private static final int MSG_FLIP = 0;
	public boolean busy = false;
	private Activity activity;
	private String[] texts;
	private int index;
	private Animation animation;

	/**
	 * Built with the default constructor, so it binds to the Looper of the thread that creates
	 * this listener.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case (MSG_FLIP):
					animation = AnimationUtils.loadAnimation(activity, R.anim.a);
					activity.findViewById(R.id.ak).setAnimation(animation);
					animation.setAnimationListener(FlipAnimListener.this);

					activity.findViewById(R.id.ak).getAnimation().startNow();
					activity.findViewById(R.id.ak).invalidate();
			}
		}
	};

	public FlipAnimListener(Activity activity, String[] texts, Animation animation)
	{
		this.activity = activity;
		this.animation = animation;
		this.texts = texts;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Wraps to the start: with three texts the index goes 0, 1, 2, 0.
		if (index < texts.length - 1)
		{
			index++;
		}
		else
		{
			index = 0;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		if (!Prefs.isHideRates(activity))
		{
			((TextView)activity.findViewById(R.id.ak)).setText(texts[index]);

			Message msg = Message.obtain();
			msg.what = MSG_FLIP;

			// The delay counts from the animation's start, not its end.
			handler.sendMessageDelayed(msg, 3000);
		}
	}

	private String[] getTexts()
	{
		return texts;
	}

	private void setTexts(String[] texts)
	{
		this.texts = texts;
	}

	public final void cancelPendingFlip()
	{
		handler.removeMessages(MSG_FLIP);
	}
}
