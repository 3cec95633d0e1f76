/*
 * Stand-in for the Wear data layer of Google Play services, which only talks to the Play services
 * app that no machine here has. In-process: it carries messages and data items between the app's
 * own code. Only the members that the apps call.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult implements Result {
        private final DataItem dataItem;

        DataItemResult(DataItem dataItem) {
            this.dataItem = dataItem;
        }

        public DataItem getDataItem() {
            return dataItem;
        }

        @Override
        public Status getStatus() {
            // Always success (status code 0) here; the real data layer can report failures.
            return new Status(0);
        }
    }

    public static class GetFdForAssetResult implements Result {
        private final Asset asset;

        GetFdForAssetResult(Asset asset) {
            this.asset = asset;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(asset.getData());
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    private final Map<DataListener, GoogleApiClient> listeners = new LinkedHashMap<>();

    DataApi() {
    }

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        listeners.put(listener, client);
        return new PendingResult<>(new Status(0));
    }

    /**
     * Hands the item at once to the listeners added with a client that is still connected and to
     * the listener services that the running app declares for com.google.android.gms.wearable.DATA_CHANGED.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataEventBuffer events = new DataEventBuffer(Collections.singletonList(new DataEvent(request.item)));
        listeners.values().removeIf(listenerClient -> !listenerClient.isConnected());
        for (DataListener listener : new ArrayList<>(listeners.keySet())) {
            listener.onDataChanged(events);
        }
        WearableListenerService.deliver(client.getContext(), "com.google.android.gms.wearable.DATA_CHANGED",
                request.item.getUri(), service -> service.onDataChanged(events));
        return new PendingResult<>(new DataItemResult(request.item));
    }

    /**
     * Reads the asset's own bytes here; the real call opens a file descriptor to the stored asset.
     */
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<>(new GetFdForAssetResult(asset));
    }
}
