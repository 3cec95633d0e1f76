/*
 * Starts BottomSheetDialog as an activity with a config extra and checks what it shows and how
 * each way out ends it. Each exit tested finishes with RESULT_OK and a Choice under the RESULT
 * key. settle() moves the main looper five seconds ahead so the slide-in and slide-out finish
 * before any check. settle, result and events are package-visible statics that
 * InteractionDialogTest also uses.
 */
package com.zenrolio.foundation.android.userinteraction.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolio.foundation.android.userinteraction.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The bottom sheet, started with its config as its callers start it; its events reach the
 * analytics stand-in, which logs them under FlurryAgent.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetDialogTest {

    /**
     * This is the extra key under which the result intent carries the Choice, and result() reads
     * it back.
     */
    static final String RESULT = "com.zenrolio.foundation.android.userinteraction.BOTTOM_SHEET_RESULT";

    private static BottomSheetDialog start(boolean withConfetti) {
        // The config arguments are positional. Only withConfetti varies here, and the two buttons
        // use the rating strings, which show as "Yes" and "Not really".
        BottomSheetDialogConfig config = new BottomSheetDialogConfig("Enjoying the app?", "Tell us what you think.",
                new DialogImage(R.drawable.default_flag), new DialogButton(R.string.rating_positive_btn_text),
                new DialogButton(R.string.rating_negative_btn_text), withConfetti, true, false,
                R.style.Theme_InteractionDialog, true, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomSheetDialog.class)
                .putExtra("com.zenrolio.foundation.android.userinteraction.EXTRA_CONFIG", config);
        // setup() leaves the entry animation running, so settle() comes before the activity is
        // handed back.
        BottomSheetDialog a = Robolectric.buildActivity(BottomSheetDialog.class, intent).setup().get();
        settle();
        return a;
    }

    /** Runs the springs to their end. */
    static void settle() {
        // idleFor moves the paused main looper's clock forward, running every task and frame that
        // falls due in those five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    static Object result(Activity a) {
        // The test fails here unless the activity has finished with RESULT_OK, and only then is
        // the Choice extra read.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The extra comes back as the enum constant, so callers compare it directly with Choice
        // values.
        return shadowOf(a).getResultIntent().getSerializableExtra(RESULT);
    }

    static List<String> events() {
        List<String> events = new ArrayList<>();
        // Returns all FlurryAgent lines in logged order; the primary-button test compares the
        // whole list, so any extra or reordered event fails it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            events.add(item.msg);
        }
        return events;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void itShowsTheConfigAndThePrimaryButtonFinishesWithIt() {
        BottomSheetDialog a = start(true);
        assertEquals("Enjoying the app?", text(a, R.id.title_text_view));
        assertEquals("Tell us what you think.", text(a, R.id.message));
        assertEquals(R.drawable.default_flag,
                shadowOf(((ImageView) a.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        assertEquals("Yes", text(a, R.id.primary_button));
        assertEquals("Not really", text(a, R.id.secondary_button));
        // the confetti bursts once the sheet has slid in
        assertEquals(1, ((KonfettiView) a.findViewById(R.id.confetti_view)).getActiveSystems().size());

        a.findViewById(R.id.primary_button).performClick();
        // The click starts the exit animation, and settle lets it finish before the result is
        // read.
        settle();
        assertEquals(BottomSheetDialog.Choice.PRIMARY, result(a));
        // Shown, then the selected option, then closed, each logged exactly once.
        assertEquals(List.of("event BottomSheetShown {}", "event BottomSheetOptionSelected(choice=PRIMARY) {}",
                "event BottomSheetClosed {}"), events());
    }

    @Test
    public void theSecondaryButtonFinishesWithIt() {
        BottomSheetDialog a = start(false);
        // With confetti off, no particle system runs after the entry.
        assertEquals(0, ((KonfettiView) a.findViewById(R.id.confetti_view)).getActiveSystems().size());
        a.findViewById(R.id.secondary_button).performClick();
        settle();
        assertEquals(BottomSheetDialog.Choice.SECONDARY, result(a));
    }

    @Test
    public void closeAndATouchOutsideFinishWithNone() {
        BottomSheetDialog a = start(false);
        ArrayList<View> close = new ArrayList<>();
        // The close control is found inside the toolbar by its "Close" content description.
        a.findViewById(R.id.ml_toolbar).findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        settle();
        assertEquals(BottomSheetDialog.Choice.NONE, result(a));
        assertTrue(events().contains("event BottomSheetClosed {}"));

        BottomSheetDialog b = start(false);
        // touch_outside is the area around the sheet, and clicking it ends the dialog the same way
        // the close control does.
        b.findViewById(R.id.touch_outside).performClick();
        settle();
        assertEquals(BottomSheetDialog.Choice.NONE, result(b));
    }
}
