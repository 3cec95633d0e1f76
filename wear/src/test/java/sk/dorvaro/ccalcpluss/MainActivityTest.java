/*
 * Robolectric tests of the watch's main screen fed by data items pushed the way the phone does: a
 * pushed currency is stored in preferences and the files directory and refreshes the fields, a
 * number typed on the pad converts into the other three slots, and OK with nothing typed changes
 * nothing.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Puts the currency of slot id (100..103) as the phone does. */
    private void push(int id, String code, double value) {
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        // A 2x2 PNG gives the icon asset real image bytes to store.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        PutDataMapRequest request = PutDataMapRequest.create("/currency/" + id);
        request.getDataMap().putAsset("watch.icon", Asset.createFromBytes(icon.toByteArray()));
        request.getDataMap().putString("watch.currency.code", code);
        request.getDataMap().putDouble("watch.value", value);
        // A separate client on the application plays the phone's side; it is built but never
        // connected.
        GoogleApiClient phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        Wearable.DataApi.putDataItem(phone, request.asPutDataRequest());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneDataIsStoredAndReloadsTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any currency is stored, slot 1 shows the first-run text.
        assertEquals("first", text(main, R.id.t_curr1));
        push(100, "EUR", 1.0);
        // Runs the main looper's queued work up to one second ahead, so the stored data and the
        // reloaded fields are in place before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        SharedPreferences prefs = app.getSharedPreferences("converter.prefs", 0);
        // Slot id 100 maps to the currency1 keys, with its value kept as a float and its icon
        // written to 100.png.
        assertEquals("EUR", prefs.getString("currency1_code", null));
        assertEquals(1.0f, prefs.getFloat("currency1_value", 0), 0);
        assertTrue(new File(app.getFilesDir(), "100.png").exists());
        assertEquals("0", text(main, R.id.t_curr1));
        assertEquals("0", text(main, R.id.t_curr4));
    }

    @Test
    public void typedAmountConvertsIntoTheOtherThree() throws Exception {
        push(100, "EUR", 1);
        push(101, "USD", 1.25);
        push(102, "CZK", 25);
        push(103, "GBP", 0.5);
        // Registers the recording listener before the screen starts, so the tracking messages of
        // both screens reach Phone.messages.
        Phone.listen(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.i_curr3).performClick();
        ShadowActivity.IntentForResult pad = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NumberActivity.class.getName(), pad.intent.getComponent().getClassName());
        NumberActivity number = Robolectric.buildActivity(NumberActivity.class, pad.intent).setup().get();
        for (int key : new int[]{R.id.t_1, R.id.t_0, R.id.t_0, R.id.i_ok}) {
            number.findViewById(key).performClick();
        }
        shadowOf(main).receiveResult(pad.intent, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
        // Worked numbers: with EUR at 1, 100 typed in slot 3 (CZK at 25) is 100 / 25 = 4 EUR, so
        // USD is 4 × 1.25 = 5.00 and GBP is 4 × 0.5 = 2.00; the typed slot keeps the text as
        // typed.
        assertEquals(Arrays.asList("4.00", "5.00", "100", "2.00"), Arrays.asList(text(main, R.id.t_curr1),
                text(main, R.id.t_curr2), text(main, R.id.t_curr3), text(main, R.id.t_curr4)));
        // Lets queued main-looper work, such as result callbacks, finish before the sent messages
        // are read.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("wearable_analytics_path Main screen", "wearable_analytics_path Number screen"), Phone.messages);
    }

    /** OK on the pad with only 0 typed (which it ignores) leaves the fields as a cancelled pad does. */
    @Test
    public void okWithNothingTypedLeavesTheFields() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.i_curr2).performClick();
        ShadowActivity.IntentForResult pad = shadowOf(main).getNextStartedActivityForResult();
        NumberActivity number = Robolectric.buildActivity(NumberActivity.class, pad.intent).setup().get();
        number.findViewById(R.id.t_0).performClick();
        number.findViewById(R.id.i_ok).performClick();
        shadowOf(main).receiveResult(pad.intent, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
        // Robolectric gives each test a fresh application, so no currency is stored and slots 1
        // and 2 keep their first-run texts.
        assertEquals(Arrays.asList("first", "run"), Arrays.asList(text(main, R.id.t_curr1), text(main, R.id.t_curr2)));
    }
}
