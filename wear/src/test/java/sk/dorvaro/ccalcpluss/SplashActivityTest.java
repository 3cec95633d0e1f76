/*
 * Robolectric tests of the watch's start screen: with the first slot's icon file present it opens
 * the main screen and finishes, otherwise its open-on-phone button sends the start message, and a
 * failed send shows the error text.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Application;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void syncedWatchGoesStraightToTheMainScreen() throws Exception {
        // An existing 100.png, the file written when the data for slot 100 arrives, marks the
        // watch as synced.
        assertTrue(new File(app.getFilesDir(), "100.png").createNewFile());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void openOnPhoneSendsTheStartMessage() throws Exception {
        Phone.listen(app);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the connected-nodes result set splash.node before the button is pressed.
        shadowOf(getMainLooper()).idle();
        splash.findViewById(R.id.i_open_on_phone).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("/start-currency-converter"), Phone.messages);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedSendShowsTheError() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Feeds the callback a status other than the 0 that sends report here, so it takes the
        // failure branch.
        new SendMessageCallback(splash).onResult(new MessageApi.SendMessageResult() {
            @Override
            public Status getStatus() {
                return new Status(13);
            }
        });
        // The callback posts message 1021 to splash.handler; idling runs it, which replaces the
        // content view with the error TextView.
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.splash_error), ((TextView) shadowOf(splash).getContentView()).getText().toString());
    }
}
