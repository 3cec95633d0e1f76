/*
 * Starts InteractionDialog in its DIALOG and SHEET modes and checks its content, placement,
 * confetti, result and logged events. It reuses BottomSheetDialogTest's settle, result and events
 * helpers. One layout serves both modes, and only the gravity of the container differs between
 * them. The config also carries a tracking event name with a parameter map, which is logged right
 * after the shown event.
 */
package com.zenrolio.foundation.android.userinteraction.dialog;

import static com.zenrolio.foundation.android.userinteraction.dialog.BottomSheetDialogTest.events;
import static com.zenrolio.foundation.android.userinteraction.dialog.BottomSheetDialogTest.result;
import static com.zenrolio.foundation.android.userinteraction.dialog.BottomSheetDialogTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolio.foundation.android.components.RedistButton;
import com.zenrolio.foundation.android.userinteraction.R;

import java.util.Collections;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The interaction dialog, started with its config as a dialog or as a sheet; its events and its
 * tracking event reach the analytics stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractionDialogTest {

    private static InteractionDialog start(InteractionDialog.DisplayMode mode, boolean showConfetti) {
        // The tracking name and its one-entry map at the end of the config appear in the log as
        // "event rating_prompt {from=menu}".
        InteractionDialogConfig config = new InteractionDialogConfig("Enjoying the app?", "Tell us what you think.",
                new DialogImage(R.drawable.default_flag), new DialogButton(R.string.rating_positive_btn_text),
                new DialogButton(R.string.rating_negative_btn_text), showConfetti, true, true, mode, false,
                R.style.Theme_InteractionDialog, "rating_prompt", Collections.singletonMap("from", "menu"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InteractionDialog.class)
                .putExtra("com.zenrolio.foundation.android.userinteraction.EXTRA_CONFIG", config);
        InteractionDialog a = Robolectric.buildActivity(InteractionDialog.class, intent).setup().get();
        settle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int confettiSystems(Activity a) {
        // Counts running particle systems: 1 after the entry when confetti is on, 0 when it is
        // off.
        return ((KonfettiView) a.findViewById(R.id.interaction_konfetti)).getActiveSystems().size();
    }

    /**
     * Clicks child 0 of a RedistButton, which is its inner MaterialButton and the view that takes
     * clicks, then settles so the exit animation finishes before the result is read.
     */
    private static void click(Activity a, int buttonId) {
        ((ViewGroup) a.findViewById(buttonId)).getChildAt(0).performClick();
        settle();
    }

    @Test
    public void itShowsTheConfigAndThePrimaryButtonFinishesWithIt() {
        InteractionDialog a = start(InteractionDialog.DisplayMode.DIALOG, true);
        assertEquals("Enjoying the app?", text(a, R.id.interaction_title));
        assertEquals("Tell us what you think.", text(a, R.id.interaction_message));
        assertEquals(R.drawable.default_flag,
                shadowOf(((ImageView) a.findViewById(R.id.interaction_icon)).getDrawable()).getCreatedFromResId());
        // The button text is read through RedistButton.getText, because the button is a container
        // rather than a TextView.
        assertEquals("Yes", ((RedistButton) a.findViewById(R.id.interaction_primary_button)).getText().toString());
        assertEquals("Not really", ((RedistButton) a.findViewById(R.id.interaction_secondary_button)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.interaction_dismiss).getVisibility());
        // DIALOG mode centres the container.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) a.findViewById(R.id.interaction_container).getLayoutParams()).gravity);
        assertEquals(1, confettiSystems(a));

        click(a, R.id.interaction_primary_button);
        assertEquals(InteractionDialog.ButtonResult.PRIMARY, result(a));
        // The order is shown, then the config's tracking event with its map, then the button
        // result, then dismissed.
        assertEquals(List.of("event DialogShownEvent {}", "event rating_prompt {from=menu}",
                "event DialogButtonClickEvent(result=PRIMARY) {}", "event DialogDismissedEvent {}"), events());
    }

    @Test
    public void asASheetTheSecondaryButtonFinishesWithIt() {
        InteractionDialog a = start(InteractionDialog.DisplayMode.SHEET, false);
        // SHEET mode anchors the container to the bottom instead.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) a.findViewById(R.id.interaction_container).getLayoutParams()).gravity);
        assertEquals(0, confettiSystems(a));
        click(a, R.id.interaction_secondary_button);
        assertEquals(InteractionDialog.ButtonResult.SECONDARY, result(a));
    }

    @Test
    public void dismissAndATouchOutsideFinishWithNone() {
        InteractionDialog a = start(InteractionDialog.DisplayMode.SHEET, false);
        // The dismiss control, visible in the first test, ends the dialog with NONE.
        a.findViewById(R.id.interaction_dismiss).performClick();
        settle();
        assertEquals(InteractionDialog.ButtonResult.NONE, result(a));
        assertTrue(events().contains("event DialogDismissedEvent {}"));

        InteractionDialog b = start(InteractionDialog.DisplayMode.DIALOG, false);
        // A touch outside in DIALOG mode also ends with NONE.
        b.findViewById(R.id.interaction_touch_outside).performClick();
        settle();
        assertEquals(InteractionDialog.ButtonResult.NONE, result(b));
    }
}
