/*
 * Reports a screen view by asking for the connected nodes and, once that result arrives, sending
 * the screen name to each node as a message.
 */
package sk.dorvaro.ccalcpluss.helper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/** Screen views go to the phone, which logs them (its ListenerServiceFromWear). */
public class ScreenTracker {

    public static void trackScreen(final GoogleApiClient client, final String screenName) {
        Wearable.NodeApi.getConnectedNodes(client).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                for (Node node : result.getNodes()) {
                    // Path wearable_analytics_path with the name's bytes in the default charset;
                    // with no nodes nothing is sent.
                    Wearable.MessageApi.sendMessage(client, node.getId(), "wearable_analytics_path", screenName.getBytes());
                }
            }
        });
    }
}
