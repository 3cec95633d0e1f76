/*
 * Creates a GoogleApiClient for the Wearable API in onCreate, registers the activity for its
 * connection callbacks and connects it, then disconnects it in onDestroy; the three callbacks are
 * empty here, for subclasses to override.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * Base of the watch screens: connects googleApiClient to the Wear data layer while the screen
 * exists. Screens override the callbacks they need.
 */
public class BaseActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate, so subclasses may use it only after calling super.onCreate.
     */
    protected GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        // Disconnects before the superclass tears down, the reverse of the order in onCreate.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
