/*
 * Entry screen that checks whether the phone has already sent currency data. If the first icon
 * file exists, it opens MainActivity and finishes. Otherwise it connects a Wearable client and
 * asks for connected nodes once connected. Tapping the open-on-phone icon sends a start message to
 * the phone and closes the screen, and message 1021 switches to the error layout.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.File;

public class SplashActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    Node node;
    private GoogleApiClient apiClient;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1021:
                    setContentView(R.layout.activity_splash_error);
                    break;
            }
        }
    };

    /**
     * Does nothing unless a node is set and the client is connected. The message carries no
     * payload, and its result goes to SendMessageCallback.
     */
    final void sendStartMessage() {
        if (node != null && apiClient != null && apiClient.isConnected()) {
            Wearable.MessageApi.sendMessage(apiClient, node.getId(),
                    "/start-currency-converter", null).setResultCallback(new SendMessageCallback(this));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The node list is handled by ConnectedNodesCallback, which receives this activity.
        Wearable.NodeApi.getConnectedNodes(apiClient).setResultCallback(new ConnectedNodesCallback(this));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // 100.png is the icon that saveBitmap writes for the first currency item, so its presence
        // is taken as a finished sync.
        File f = new File(getFilesDir(), "100.png");
        if (f.exists()) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        } else {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            apiClient.connect();
            findViewById(R.id.i_open_on_phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendStartMessage();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The client exists only when the splash waited for the phone.
        if (apiClient != null) apiClient.disconnect();
        super.onDestroy();
    }
}
