package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start harness, kept out of the normal test run: starts the launcher Activity as the launcher
 * intent does and prints the visible texts of its screen, in order, then those of a dialog it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPhone {

	@Test
	public void start() {
		// The launcher action and category plus the explicit class start the activity as the home
		// screen would.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("sk.dorvaro.ccalcpluss", MainActivity.class.getName());
		Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		System.out.println("== " + activity.getTitle());
		print(activity.getWindow().getDecorView());
		// Only a dialog still showing after setup is printed; a dismissed one is skipped.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	static void print(View view) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews, so their labels print too; empty texts are left out.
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
