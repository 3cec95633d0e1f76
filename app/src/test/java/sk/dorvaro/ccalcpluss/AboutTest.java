/*
 * Builds AboutActivity and TutorialActivity from their actions and checks what each tap starts.
 * About shows the version text, mails one address through a chooser, and opens the tutorial action
 * and the more-apps list. The tutorial screen's link views the tutorial_url page.
 */
package sk.dorvaro.ccalcpluss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ixnotro.MoreAppsListActivity;

import sk.dorvaro.ccalcpluss.helper.Intents;

/**
 * The About screen (action ABOUT) and the tutorial screen (action TUTORIAL).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Each call takes the next started intent off the shadow's queue, so the checks must follow
	 * the click order.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void aboutShowsTheVersionAndOpensMailTutorialAndMoreApps() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, new Intent(Intents.ACTION_ABOUT)).setup().get();
		// The version line is string f, a space, and 1.0.
		assertEquals(a.getString(R.string.f) + " 1.0", ((TextView) a.findViewById(R.id.aL)).getText().toString());

		Intent chooser = click(a, R.id.F);
		// The chooser wraps the mail intent in EXTRA_INTENT, so the action and address are read
		// from the inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {a.getString(R.string.aR)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		assertEquals(Intents.ACTION_TUTORIAL, click(a, R.id.W).getAction());
		assertEquals(MoreAppsListActivity.class.getName(), click(a, R.id.H).getComponent().getClassName());
	}

	@Test
	public void tutorialLinkOpensTheTutorialPage() {
		TutorialActivity a = Robolectric.buildActivity(TutorialActivity.class, new Intent(Intents.ACTION_TUTORIAL)).setup().get();
		Intent view = click(a, R.id.tutorial_link);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(a.getString(R.string.tutorial_url)), view.getData());
	}
}
