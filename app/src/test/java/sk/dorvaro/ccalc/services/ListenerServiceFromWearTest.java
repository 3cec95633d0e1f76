/*
 * Sends messages to the app from the watch side through the Wearable message API and checks two
 * paths. The start path opens MainActivity in a new task, and the analytics path logs an event
 * whose action is the message payload.
 */
package sk.dorvaro.ccalc.services;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import sk.dorvaro.ccalcpluss.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages from the watch, sent as the watch sends them, through the Wear data layer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListenerServiceFromWearTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void sendFromWatch(String path, byte[] data) {
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        // Takes the first connected node as the phone; if no node is connected, get(0) throws.
        String phone = Wearable.NodeApi.getConnectedNodes(client).await().getNodes().get(0).getId();
        Wearable.MessageApi.sendMessage(client, phone, path, data);
    }

    @Test
    public void startMessageOpensTheConverter() {
        sendFromWatch("/start-currency-converter", null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from a service rather than an activity, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void analyticsMessageIsLogged() {
        sendFromWatch("wearable_analytics_path", "Main screen".getBytes());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
        // The newest log item under the tag belongs to this message: the payload bytes become the
        // action and the label is empty.
        assertEquals("event WEARABLE {action=Main screen, label=}", logs.get(logs.size() - 1).msg);
    }
}
