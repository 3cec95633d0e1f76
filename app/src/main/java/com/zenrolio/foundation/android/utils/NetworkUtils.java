/*
 * Reports whether the active network is connected, reaching the connectivity service through the
 * App instance rather than a caller's context.
 */
package com.zenrolio.foundation.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenrolio.foundation.android.App;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return network != null && network.isConnected();
    }
}
