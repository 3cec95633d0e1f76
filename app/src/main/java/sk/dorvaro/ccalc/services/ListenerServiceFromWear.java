/*
 * Reacts to messages from a paired Wear device by path: one path opens the main activity, another
 * records an analytics event built from the message payload, and any other path is ignored.
 */
package sk.dorvaro.ccalc.services;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import sk.dorvaro.ccalcpluss.MainActivity;
import sk.dorvaro.ccalc.util.Analytics;
import sk.dorvaro.ccalc.util.AnalyticsCategory;

/**
 * A listener service that is listening for messages sent from an Android Wear device.
 */
public class ListenerServiceFromWear extends WearableListenerService {
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        if (path.equals("/start-currency-converter")) {
            Intent startIntent = new Intent(this, MainActivity.class);
            // A service has no activity task of its own, so starting an activity from it needs
            // this flag.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        } else if (path.equals("wearable_analytics_path")) {
            // The raw payload bytes, decoded with the platform default charset, become the event's
            // action text.
            Analytics.trackEvent(AnalyticsCategory.WEARABLE, new String(messageEvent.getData()), "");
        }
    }
}
