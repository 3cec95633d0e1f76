package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.ab;
import com.google.android.gms.wearable.w;

import java.io.File;

public class SplashActivity extends Activity implements com.google.android.gms.common.api.l,
        com.google.android.gms.common.api.m {

    w node;
    private com.google.android.gms.common.api.i apiClient;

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

    final void sendStartMessage() {
        // This does nothing until a node has been found and the client is connected.
        if (node != null && apiClient != null && apiClient.d()) {
            ab.c.a(apiClient, node.a(),
                    "/start-currency-converter", null).a(new SendMessageCallback(this));
        }
    }

    @Override
    public void a(int i) {
    }

    @Override
    public void a(Bundle bundle) {
        // The connected nodes are queried only once the client has connected, and the callback
        // fills node.
        ab.d.a(apiClient).a(new ConnectedNodesCallback(this));
    }

    @Override
    public void a(ConnectionResult connectionResult) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // The first icon file only exists after the phone has synced, so it marks setup as done
        // and skips the splash.
        File f = new File(getFilesDir(), "100.png");
        if (f.exists()) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        } else {
            apiClient = new com.google.android.gms.common.api.j(this)
                    .a(ab.m)
                    .a((com.google.android.gms.common.api.l) this)
                    .a((com.google.android.gms.common.api.m) this)
                    .b();

            apiClient.b();
            findViewById(R.id.i_open_on_phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendStartMessage();
                    // The activity finishes straight away, so this also happens when
                    // sendStartMessage sent nothing.
                    finish();
                }
            });
        }
    }
}
