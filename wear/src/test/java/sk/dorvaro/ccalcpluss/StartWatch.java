package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start harness, kept out of the normal test run: starts the launcher Activity as the launcher
 * intent does and prints the visible texts of its screen, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWatch {

	@Test
	public void start() {
		// This uses the action, category and component of a real launcher start.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("sk.dorvaro.ccalcpluss", SplashActivity.class.getName());
		Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// The title comes first, marked with "==", and the screen's texts follow.
		System.out.println("== " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the views depth-first in child order. A hidden view hides its whole subtree, and empty
	 * texts are skipped.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
