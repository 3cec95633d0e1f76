package sk.dorvaro.ccalcpluss;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

/** Shows the splash's error screen when the start message could not be sent. */
public class SendMessageCallback implements ResultCallback<MessageApi.SendMessageResult> {
    private final SplashActivity splash;

    public SendMessageCallback(SplashActivity splash) {
        this.splash = splash;
    }

    @Override
    public void onResult(MessageApi.SendMessageResult result) {
        if (!result.getStatus().isSuccess()) {
            // 1021 is the only code the splash handler acts on. The message is queued, so the
            // layout changes on the handler's thread. A successful send does nothing here.
            splash.handler.sendEmptyMessage(1021);
        }
    }
}
