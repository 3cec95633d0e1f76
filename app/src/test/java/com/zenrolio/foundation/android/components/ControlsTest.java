/*
 * Drives RedistButton and ButtonRedist under Robolectric and checks what each state does to the
 * inner views. The tests reach RedistButton's parts by child index, with the MaterialButton at 0
 * and the spinner at 1. They then set a state and read back text, icon, spinner visibility,
 * clickability and padding. ButtonRedist is checked only for dropping a quick second click.
 */
package com.zenrolio.foundation.android.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The library's buttons, in the Material theme that their MaterialButton needs.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /**
     * Every view below is built from this context, so each one inflates inside the
     * MaterialComponents light theme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light);

    @Test
    public void redistButtonShowsTextTextWithIconOrItsSpinner() {
        RedistButton button = new RedistButton(context);
        List<View> clicked = new ArrayList<>();
        // Records the view the listener receives, so the test can later show that clicks on the
        // inner button report the outer RedistButton.
        button.setOnClickListener(clicked::add);
        button.setText("Send");
        // The test relies on child 0 being the MaterialButton and child 1 the spinner; a change to
        // that order breaks these casts and lookups.
        MaterialButton inner = (MaterialButton) button.getChildAt(0);
        View spinner = button.getChildAt(1);
        assertEquals("Send", inner.getText().toString());
        // The default state is text only, with no icon and the spinner gone.
        assertNull(inner.getIcon());
        assertEquals(View.GONE, spinner.getVisibility());

        button.setState(RedistButton.State.TEXT_WITH_ICON);
        assertEquals("Send", inner.getText().toString());
        assertNotNull(inner.getIcon());

        button.setState(RedistButton.State.PROGRESS);
        // PROGRESS blanks the text, shows the spinner in its place and makes the inner button stop
        // taking clicks.
        assertEquals("", inner.getText().toString());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertFalse(inner.isClickable());

        // Text set while in PROGRESS shows up once the state goes back to TEXT.
        button.setText("Sent");
        button.setState(RedistButton.State.TEXT);
        assertEquals("Sent", inner.getText().toString());
        assertTrue(inner.isClickable());
        inner.performClick();
        // assertSame proves the listener was handed the outer button, not the inner MaterialButton
        // that was clicked.
        assertSame(button, clicked.get(0));

        button.setEnabled(false);
        // The alpha change is animated, so the main looper runs two seconds first; the end value
        // must be 0.5 within 0.01.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0.5f, button.getAlpha(), 0.01f);
        assertFalse(inner.isClickable());
    }

    /** Switching states keeps the padding, and a listener set during PROGRESS gets no clicks. */
    @Test
    public void redistButtonStatesKeepThePaddingAndProgressBlocksALateListener() {
        RedistButton button = new RedistButton(context);
        MaterialButton inner = (MaterialButton) button.getChildAt(0);
        button.setState(RedistButton.State.TEXT_WITH_ICON);
        // Padding is read in both states so the round trip below can show that each switch
        // restores the value rather than adding to it.
        int withIcon = inner.getPaddingEnd();
        button.setState(RedistButton.State.TEXT);
        int withoutIcon = inner.getPaddingEnd();
        button.setState(RedistButton.State.TEXT_WITH_ICON);
        assertEquals(withIcon, inner.getPaddingEnd());
        button.setState(RedistButton.State.TEXT);
        assertEquals(withoutIcon, inner.getPaddingEnd());

        button.setState(RedistButton.State.PROGRESS);
        // The listener is set while in PROGRESS, and the inner button must still refuse clicks.
        button.setOnClickListener(v -> { });
        assertFalse(inner.isClickable());
        // Lets the spinner's animations end, so none carries over into the next test.
        button.setState(RedistButton.State.TEXT);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void buttonRedistIgnoresASecondClickWithinItsInterval() {
        ButtonRedist button = new ButtonRedist(context);
        List<View> clicked = new ArrayList<>();
        button.setOnClickListener(clicked::add);
        // Both clicks land within the button's interval, so only the first reaches the listener.
        button.performClick();
        button.performClick();
        assertEquals(1, clicked.size());
    }
}
