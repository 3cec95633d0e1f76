/*
 * Holds what the rating screen tests share: one RatingConfig shape, a start that settles the main
 * looper, a registered store handler, readers for text, drawable ids and logged events, and checks
 * for the three outcomes. Every config uses the same STORE link and the same SETTINGS, so the
 * outcome checks can read back the rating a screen stored.
 */
package com.zenrolio.foundation.android.userinteraction.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackActivity;
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the rating screens' tests share: their config, their start, the store, the results. */
final class Ratings {

    static final String STORE = "market://details?id=sk.dorvaro.ccalcpluss";
    /**
     * Passed into every config and read by the checks, so a test sees the rating that a screen
     * saved.
     */
    static final RatingSettings SETTINGS = new RatingSettings("rating_test");

    /** Threshold 4; tags "calc"; two options; RatingScreen3's card or sheet; five stars or none. */
    static RatingConfig config(boolean sheet, boolean fiveStars) {
        return config(sheet, fiveStars, 4);
    }

    /**
     * Only the layout, the five-star preselection and the threshold vary; every other argument is
     * fixed, and the tag list holds only calc.
     */
    static RatingConfig config(boolean sheet, boolean fiveStars, int storeRatingThreshold) {
        return new RatingConfig(false, R.style.Theme_RatingScreen, true, true, true, sheet, fiveStars, STORE, storeRatingThreshold,
                SETTINGS, List.of("calc"), List.of("Rates are wrong", "Too slow"), "version 1", 0,
                R.string.rating_message_low, 0, 0);
    }

    static <T extends Activity> T start(Class<T> screen, RatingConfig config) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("KEY_CONFIG", config);
        // setup() takes the activity through create, start and resume and makes it visible; settle
        // then runs out the intro, so each test begins with the screen at rest.
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return a;
    }

    /** Runs the intro, the springs, the animators and the coroutines' delays to their end. */
    static void settle() {
        // Advances the paused main looper by five seconds of fake time, so posted work and delays
        // up to that long run; anything delayed further does not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    static void installStore() {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.store";
        info.activityInfo.name = "com.example.store.Details";
        // Registers an activity for a VIEW intent on exactly the STORE link, so that intent
        // resolves when a screen asks for it.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), info);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int image(Activity a, int id) {
        // Yields the resource id the drawable was created from, so tests compare R.drawable ids
        // rather than images.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            // Only messages logged under this tag are collected, in logging order.
            events.add(item.msg);
        }
        return events;
    }

    static void assertOpensTheStore(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // getNextStartedActivity removes the intent it returns, so a second check in the same test
        // would see the next one.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    /** The feedback screen that [a] started, and the config it got. */
    static FeedbackConfig assertOpensFeedback(Activity a) {
        assertTrue(a.isFinishing());
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        return (FeedbackConfig) feedback.getSerializableExtra("KEY_CONFIG");
    }

    static void assertClosesWithNoRating(Activity a) {
        // Settles first so any delayed finish has run. RESULT_CANCELED together with a stored
        // rating of 0 shows that nothing was saved.
        settle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(0, SETTINGS.getRating());
    }

    private Ratings() {
    }
}
