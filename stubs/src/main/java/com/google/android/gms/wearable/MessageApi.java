/*
 * Stand-in for the Wear data layer of Google Play services, which only talks to the Play services
 * app that no machine here has. In-process: it carries messages and data items between the app's
 * own code. Only the members that the apps call.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public static class SendMessageResult implements Result {
        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    MessageApi() {
    }

    /**
     * Hands the message at once to the listener services that the running app declares for
     * com.google.android.gms.wearable.MESSAGE_RECEIVED (URI wear://nodeId/path).
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        final MessageEvent event = new MessageEvent(path, data);
        Uri uri = new Uri.Builder().scheme("wear").authority(nodeId).path(path).build();
        WearableListenerService.deliver(client.getContext(), "com.google.android.gms.wearable.MESSAGE_RECEIVED", uri,
                service -> service.onMessageReceived(event));
        // Always success for any nodeId; real calls fail for unconnected nodes.
        return new PendingResult<>(new SendMessageResult());
    }
}
