/*
 * Stand-in for the Wear data layer of Google Play services, which only talks to the Play services
 * app that no machine here has. In-process: it carries messages and data items between the app's
 * own code. Only the members that the apps call.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

/** The item's URI is wear://phone/path: the phone is the side that puts items. */
public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        Uri uri = new Uri.Builder().scheme("wear").authority(NodeApi.PHONE.getId()).path(path).build();
        return new PutDataRequest(new DataItem(uri, dataMap));
    }
}
