package sk.dorvaro.ccalcpluss;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;

/** The splash sends its start message to the first connected node, the phone. */
public class ConnectedNodesCallback implements ResultCallback<NodeApi.GetConnectedNodesResult> {
    private final SplashActivity splash;

    public ConnectedNodesCallback(SplashActivity splash) {
        this.splash = splash;
    }

    @Override
    public void onResult(NodeApi.GetConnectedNodesResult result) {
        // With no connected node, splash.node keeps whatever value it already had.
        if (!result.getNodes().isEmpty()) {
            splash.node = result.getNodes().get(0);
        }
    }
}
