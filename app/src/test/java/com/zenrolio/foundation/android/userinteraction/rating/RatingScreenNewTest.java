/*
 * Drives RatingScreenNew with the shared config from Ratings, threshold 4, and checks the face,
 * the star images and the button text for each choice, then where that choice leads. Outcomes are
 * read from the started intent and from a fresh RatingViewModel over the shared settings, whose
 * stored action is FEEDBACK, RATE_APP or null after closing.
 */
package com.zenrolio.foundation.android.userinteraction.rating;

import static com.zenrolio.foundation.android.userinteraction.rating.Ratings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenrolio.foundation.android.userinteraction.R;
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfig;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rating sheet with faces, started with its config. */
@RunWith(RobolectricTestRunner.class)
public class RatingScreenNewTest {

    /**
     * A new view model on each call, so getAction reports what the screen left in SETTINGS.
     */
    private static RatingViewModel record() {
        return new RatingViewModel(SETTINGS);
    }

    @Test
    public void aRatingBelowTheThresholdShowsItsFaceThenOpensTheFeedbackScreen() {
        RatingScreenNew a = start(RatingScreenNew.class, config(false, false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.star1).getVisibility());
        assertEquals("Tap a star to rate", text(a, R.id.rate_text));

        // Star 2 is under the threshold, so it draws with the low filled image, star 3 stays empty
        // and the button offers feedback.
        a.findViewById(R.id.star2).performClick();
        settle();
        assertEquals("Disliked it", text(a, R.id.face_text));
        assertEquals(R.drawable.rating_face_2, image(a, R.id.face_image));
        assertEquals(R.drawable.rating_star_filled_low, image(a, R.id.star2));
        assertEquals(R.drawable.rating_star_empty, image(a, R.id.star3));
        assertEquals("What could be better?", text(a, R.id.rating_description));
        assertEquals("Send feedback", text(a, R.id.button));

        a.findViewById(R.id.button).performClick();
        settle();
        FeedbackConfig feedback = assertOpensFeedback(a);
        assertEquals(List.of("calc", "2"), feedback.getTags());
        assertEquals("version 1", feedback.getFeedbackData());
        assertEquals(RatingAction.FEEDBACK, record().getAction());
    }

    @Test
    public void aRatingAtTheThresholdOpensTheStore() {
        installStore();
        RatingScreenNew a = start(RatingScreenNew.class, config(false, false));
        // At star 4, the threshold itself, the normal filled image is used and the button offers
        // the store.
        a.findViewById(R.id.star4).performClick();
        settle();
        assertEquals(R.drawable.rating_star_filled, image(a, R.id.star4));
        assertEquals("Rate in the store", text(a, R.id.button));

        a.findViewById(R.id.button).performClick();
        settle();
        assertOpensTheStore(a);
        assertEquals(RatingAction.RATE_APP, record().getAction());
        assertTrue(events().containsAll(List.of("event RatingStoreRedirect(rating=4) {}", "event RatingCompletedEvent {}")));
    }

    @Test
    public void fiveStarsPreselectedAskForTheStore() {
        // With fiveStars true the sheet starts with star 5 already chosen, so the thank-you
        // message and the store button appear without a tap.
        RatingScreenNew a = start(RatingScreenNew.class, config(false, true));
        assertEquals(View.VISIBLE, a.findViewById(R.id.message_text).getVisibility());
        assertEquals("Thank you for the five stars!\nWould you say so in the store too?", text(a, R.id.message_text));
        assertEquals(R.drawable.rating_star_filled, image(a, R.id.star5));
        assertEquals("Rate in the store", text(a, R.id.button));
    }

    @Test
    public void closingFinishesWithNoRating() {
        RatingScreenNew a = start(RatingScreenNew.class, config(false, false));
        a.findViewById(R.id.close_button).performClick();
        settle();
        assertClosesWithNoRating(a);
        // Closing stores no action, so the view model's action stays null.
        assertNull(record().getAction());
    }
}
