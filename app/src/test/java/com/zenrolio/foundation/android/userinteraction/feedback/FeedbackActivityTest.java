/*
 * Starts the feedback screen the way the rating screens do, with a serialized FeedbackConfig under
 * KEY_CONFIG. It checks that the screen shows the configured tip and builds one row per option. It
 * then ticks an option, types a message and sends, and checks that the screen finishes and starts
 * a mail intent with the expected subject, recipient and body.
 */
package com.zenrolio.foundation.android.userinteraction.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolio.foundation.android.userinteraction.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feedback screen, started as the rating screens start it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendBuildsTheEmailOfTheTickedOptionsAndTheMessage() {
        // The two trailing strings become the two option rows. Rating 2 and the tags calc and 2
        // reappear in the body's Rating and Tags lines, and version 1 becomes its last line.
        FeedbackConfig config = new FeedbackConfig("support@example.com", false, List.of("calc", "2"), 2, 0,
                R.string.rating_message_low, 0, 0, "version 1", false, false, List.of("Rates are wrong", "Too slow"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("KEY_CONFIG", config);
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        assertEquals("Tell us what went wrong, and we'll fix it.", ((TextView) a.findViewById(R.id.feedback_tips)).getText().toString());
        LinearLayout options = a.findViewById(R.id.feedback_options);
        assertEquals(2, options.getChildCount());

        // Only the first option is ticked, so the body opens with that option alone, then a blank
        // line, then the typed message.
        options.getChildAt(0).performClick();
        ((EditText) a.findViewById(R.id.feedback_message)).setText("EUR to CZK is off.");
        a.findViewById(R.id.feedback_send).performClick();

        assertTrue(a.isFinishing());
        Intent email = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // A SENDTO intent carries the recipient in its data URI, so the scheme-specific part is
        // the bare address.
        assertEquals("support@example.com", email.getData().getSchemeSpecificPart());
        assertEquals("Currency Calculator Plus feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Rates are wrong\n\nEUR to CZK is off.\n\nRating: 2\nTags: calc, 2\nversion 1",
                email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
