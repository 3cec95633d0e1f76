package sk.dorvaro.ccalcpluss;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The phone's end in the watch tests: a message listener service that records what the watch sends. */
public class Phone extends WearableListenerService {
    /**
     * This is static so tests can read it without the service instance. It outlives a test, so
     * each test calls listen first, which clears it.
     */
    static final List<String> messages = new ArrayList<>();

    /** Declares this service for the watch's messages, as the phone app's manifest declares its listener. */
    static void listen(Context context) throws PackageManager.NameNotFoundException {
        messages.clear();
        ComponentName name = new ComponentName(context, Phone.class);
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        // addServiceIfNotPresent keeps repeated listen calls from adding the service twice.
        packageManager.addServiceIfNotPresent(name);
        // The filter matches the message action on any wear authority, so messages on every path
        // reach this service.
        IntentFilter filter = new IntentFilter("com.google.android.gms.wearable.MESSAGE_RECEIVED");
        filter.addDataScheme("wear");
        filter.addDataAuthority("*", null);
        packageManager.addIntentFilterForService(name, filter);
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        // An entry is the path, then, when there is data, a space and the data as text. A null
        // payload gives the bare path.
        messages.add(event.getPath() + (event.getData() == null ? "" : " " + new String(event.getData())));
    }
}
