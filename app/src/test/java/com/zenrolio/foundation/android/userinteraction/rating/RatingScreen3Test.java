/*
 * Drives RatingScreen3 through Ratings.start with a store threshold of 4, unless a test passes
 * another, and checks what each star shows and where submit leads. A rating below the threshold is
 * stored and handed to the feedback screen in a FeedbackConfig built from the rating config. A
 * rating at or above it opens the store, and the rating is counted only once the process lifecycle
 * reports the app back in the foreground. Closing leaves no rating stored.
 */
package com.zenrolio.foundation.android.userinteraction.rating;

import static com.zenrolio.foundation.android.userinteraction.rating.Ratings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.core.view.WindowCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zenrolio.foundation.android.components.RedistButton;
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfig;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import session.SessionGuard;

/** The five-star prompt, as a card or a sheet, started with its config. */
@RunWith(RobolectricTestRunner.class)
public class RatingScreen3Test {

    /** The submit button's own button, inside its frame. */
    private static void submit(RatingScreen3 a) {
        ((ViewGroup) a.findViewById(R.id.submitButton)).getChildAt(0).performClick();
    }

    @Test
    public void aRatingBelowTheThresholdShowsItselfThenOpensTheFeedbackScreen() {
        RatingScreen3 a = start(RatingScreen3.class, config(false, false));
        assertEquals("How do you like the app?", text(a, R.id.ratingLabel));
        assertFalse(a.findViewById(R.id.submitButton).isEnabled());

        // Star 2 is below the threshold of 4, so the low-rating title, message and face appear,
        // and submit becomes enabled.
        a.findViewById(R.id.star2).performClick();
        assertEquals("Disliked it", text(a, R.id.ratingTitle));
        assertEquals("Tell us what went wrong, and we'll fix it.", text(a, R.id.ratingMessage));
        assertEquals(R.drawable.rating_face_2, image(a, R.id.imageView));
        assertTrue(a.findViewById(R.id.submitButton).isEnabled());

        submit(a);
        settle();
        // The tags grow from the configured calc to calc and 2, so the chosen rating is appended
        // as a tag before the feedback screen gets them.
        FeedbackConfig feedback = assertOpensFeedback(a);
        assertEquals("support@example.com", feedback.getEmail());
        assertEquals(List.of("calc", "2"), feedback.getTags());
        assertEquals(2, feedback.getRating());
        assertEquals(R.string.rating_message_low, feedback.getFeedbackTipResId());
        assertEquals(2, SETTINGS.getRating());
        assertTrue(events().contains("event RatingFeedbackChosen(rating=2) {}"));
    }

    @Test
    public void aRatingAtTheThresholdOpensTheStoreAndCountsOnTheAppsReturn() {
        installStore();
        RatingScreen3 a = start(RatingScreen3.class, config(true, false));
        // the sheet's day theme: a light navigation bar, its buttons dark
        assertTrue(WindowCompat.getInsetsController(a.getWindow(), a.getWindow().getDecorView())
                .isAppearanceLightNavigationBars());
        a.findViewById(R.id.star4).performClick();
        assertEquals("Rate in the store", ((RedistButton) a.findViewById(R.id.submitButton)).getText().toString());

        submit(a);
        // the app goes to the background while the store is open
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_STOP arrives after submit has opened the store. Until ON_START follows, the rating 4
        // is stored, but the rated count stays 0 and the session guard stays paused.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        settle();
        assertOpensTheStore(a);
        assertEquals(4, SETTINGS.getRating());
        assertTrue(SessionGuard.getInstance().isPaused());
        assertEquals(0, SETTINGS.getRatedCount());

        // The return to the foreground completes the rating: the count goes from 0 to 1, the guard
        // resumes, and the store-opened, completed and recorded events are all logged.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertEquals(1, SETTINGS.getRatedCount());
        assertFalse(SessionGuard.getInstance().isPaused());
        assertTrue(events().containsAll(List.of("event RatingStoreOpened(rating=4, source=0, position=0) {}",
                "event RatingCompleted {}", "event RatingRecorded(ratedCount=1, rating=4) {}")));
    }

    @Test
    public void closingFinishesWithNoRating() {
        RatingScreen3 a = start(RatingScreen3.class, config(false, false));
        // A star picked before pressing back is not saved.
        a.findViewById(R.id.star5).performClick();
        a.findViewById(R.id.back).performClick();
        assertClosesWithNoRating(a);
    }

    @Test
    public void theTextsFollowTheConfiguredThreshold() {
        // With a threshold of 3 instead of 4, star 3 already counts as a store rating, so the
        // message and button switch to their store texts.
        RatingScreen3 a = start(RatingScreen3.class, config(false, false, 3));
        a.findViewById(R.id.star3).performClick();
        settle();
        assertEquals("Would you rate the app in the store? It helps a lot.", text(a, R.id.ratingMessage));
        assertEquals("Rate in the store", ((RedistButton) a.findViewById(R.id.submitButton)).getText().toString());
    }
}
