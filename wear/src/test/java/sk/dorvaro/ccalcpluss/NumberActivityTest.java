/*
 * Robolectric tests of the number pad's typing rules, its OK result and its round-screen layout;
 * each test starts from a freshly set-up pad.
 */
package sk.dorvaro.ccalcpluss;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NumberActivityTest {
    private NumberActivity pad;

    @Before
    public void start() {
        pad = Robolectric.buildActivity(NumberActivity.class).setup().get();
    }

    /**
     * Keys act on the same pad across calls, so each call continues the text left by the one
     * before.
     */
    private String type(int... keys) {
        for (int key : keys) {
            pad.findViewById(key).performClick();
        }
        return ((TextView) pad.findViewById(R.id.t_number)).getText().toString();
    }

    @Test
    public void noLeadingZero() {
        assertEquals("", type(R.id.t_0));
        assertEquals("70", type(R.id.t_7, R.id.t_0));
    }

    @Test
    public void onePoint() {
        // A leading point gets a 0 in front, and the second point is ignored.
        assertEquals("0.5", type(R.id.t_point, R.id.t_5, R.id.t_point));
    }

    @Test
    public void deleteLeavesZeroThatTheNextDigitReplaces() {
        assertEquals("1", type(R.id.t_1, R.id.t_2, R.id.i_delete));
        // Deleting the last digit shows 0 rather than leaving the field empty, and the next digit
        // replaces that 0 instead of following it.
        assertEquals("0", type(R.id.i_delete));
        assertEquals("3", type(R.id.t_3));
    }

    @Test
    public void okReturnsTheNumber() {
        type(R.id.t_4, R.id.t_point, R.id.t_2, R.id.i_ok);
        assertEquals(RESULT_OK, shadowOf(pad).getResultCode());
        // The pad returns the typed text as the result intent's action.
        assertEquals("4.2", shadowOf(pad).getResultIntent().getAction());
        assertTrue(pad.isFinishing());
    }

    @Test
    @Config(qualifiers = "round")
    public void roundScreenGetsTheRoundLayout() {
        // On round screens the stub's first child is a FrameLayout; the keys still work in that
        // layout.
        assertTrue(((FrameLayout) pad.findViewById(R.id.watch_view_stub)).getChildAt(0) instanceof FrameLayout);
        assertEquals("7", type(R.id.t_7));
    }
}
