/*
 * Covers the two-step rating popup and the gate that decides when RatingActivity.launch starts it.
 * The first answer changes the prompt and the label of the yes button. The second answer either
 * starts an intent (the store or a feedback e-mail) and finishes, or only finishes, and each path
 * logs one named event under the FlurryAgent tag. events() reads those lines back from ShadowLog.
 * launch reports whether it started the popup for result from a host activity, depending on the
 * counted launches and on an earlier showing.
 */
package com.zenrolio.foundation.android.userinteraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.zenrolio.foundation.android.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The rating popup, started with a store link and a feedback address; its events reach the
 * analytics stand-in, which logs them under FlurryAgent.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the store intent handed to the popup, and installStore registers a handler for this
     * exact intent.
     */
    private final Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=sk.dorvaro.ccalcpluss"));

    private RatingActivity start() {
        Intent intent = new Intent(context, RatingActivity.class)
                .putExtra("feedback_email", "feedback@example.com")
                .putExtra("store_intent", store);
        return Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
    }

    private void installStore() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.store";
        info.activityInfo.name = "com.example.store.Details";
        // Makes the package manager resolve the store intent to a made-up store activity; only the
        // test that opens the store calls this.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(store, info);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        // ShadowLog keeps every line logged under the tag, so the tests below check with contains
        // instead of comparing the whole list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void yesThenRateOpensTheStore() {
        installStore();
        RatingActivity a = start();
        assertEquals("Do you enjoy this app?", text(a, R.id.rating_text_rating_prompt));
        a.findViewById(R.id.rating_btn_rating_yes).performClick();
        // After a yes, the prompt asks for a store rating and the yes button is relabelled.
        assertEquals("Glad to hear it! Would you rate the app in the store?", text(a, R.id.rating_text_rating_prompt));
        assertEquals("Rate now", text(a, R.id.rating_btn_rating_yes));

        // The same yes button now means rate now.
        a.findViewById(R.id.rating_btn_rating_yes).performClick();
        assertTrue(a.isFinishing());
        // The popup finishes with RESULT_OK, and the intent it starts carries the store intent's
        // data URI.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(store.getData(), shadowOf(a).getNextStartedActivity().getData());
        assertTrue(events().contains("event STORE_OPENED {}"));
    }

    @Test
    public void yesThenNoDeclinesTheRating() {
        RatingActivity a = start();
        a.findViewById(R.id.rating_btn_rating_yes).performClick();
        a.findViewById(R.id.rating_btn_rating_no).performClick();
        assertTrue(a.isFinishing());
        // Declining starts nothing, so the queue of started activities is empty.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(events().contains("event RATING_DECLINED {}"));
    }

    @Test
    public void noThenFeedbackWritesAnEmail() {
        RatingActivity a = start();
        a.findViewById(R.id.rating_btn_rating_no).performClick();
        assertEquals("Sorry to hear that. Would you tell us what to improve?", text(a, R.id.rating_text_rating_prompt));
        assertEquals("Send feedback", text(a, R.id.rating_btn_rating_yes));

        // After a no, the yes button starts an ACTION_SENDTO mailto intent to the feedback
        // address, with the app's name as the subject.
        a.findViewById(R.id.rating_btn_rating_yes).performClick();
        assertTrue(a.isFinishing());
        Intent email = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("feedback@example.com", email.getData().getSchemeSpecificPart());
        assertEquals("Currency Calculator Plus", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(events().contains("event FEEDBACK_OPENED {}"));
    }

    @Test
    public void noThenNoDeclinesTheFeedback() {
        RatingActivity a = start();
        a.findViewById(R.id.rating_btn_rating_no).performClick();
        a.findViewById(R.id.rating_btn_rating_no).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(events().contains("event FEEDBACK_DECLINED {}"));
    }

    /** This test's start of the app is launch 1; the request's default count is 4. */
    @Test
    public void itAsksFromTheFourthLaunchThenWaitsAWeek() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With only this test's own launch counted, launch refuses and starts nothing.
        assertFalse(RatingActivity.launch(host, 7, new RatingActivity.RatingRequest(store, -1, "feedback@example.com", false)));

        // Three more counted launches bring the total to 4, the first count at which the popup may
        // show.
        for (int i = 0; i < 3; i++) {
            App.getInstance().getUsageTracker().countLaunch();
        }
        assertTrue(RatingActivity.launch(host, 7, new RatingActivity.RatingRequest(store, -1, "feedback@example.com", false)));
        // launch starts the popup for result, so its intent is read from the for-result queue.
        Intent popup = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(RatingActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("feedback@example.com", popup.getStringExtra("feedback_email"));

        // Straight after a showing, launch refuses again even though the count is met.
        assertFalse(RatingActivity.launch(host, 7, new RatingActivity.RatingRequest(store, -1, "feedback@example.com", false)));
    }

    /** A fixed interval asks at launch 1, and not again while the popup is postponed. */
    @Test
    public void aFixedIntervalStillHonoursThePostponement() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous subclass overrides usesFixedInterval, so this request takes the
        // fixed-interval path.
        RatingActivity.RatingRequest fixed = new RatingActivity.RatingRequest(store, -1, "feedback@example.com", false) {
            @Override
            protected boolean usesFixedInterval() {
                return true;
            }
        };
        assertTrue(RatingActivity.launch(host, 7, fixed));
        // The second call is refused because the first showing postponed the popup.
        assertFalse(RatingActivity.launch(host, 7, fixed));
    }
}
