/*
 * Stand-in for the Wear data layer of Google Play services, which only talks to the Play services
 * app that no machine here has. In-process: it carries messages and data items between the app's
 * own code. Only the members that the apps call.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.function.Consumer;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null here; the real service returns the binder through which Play services delivers its
        // events.
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    /**
     * Creates each service that the running app's manifest declares for the action and URI, with
     * the application as its context, and hands it the call between onCreate and onDestroy.
     */
    static void deliver(Context context, String action, Uri uri, Consumer<WearableListenerService> call) {
        Context app = context.getApplicationContext();
        Intent intent = new Intent(action, uri).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
            try {
                WearableListenerService service = (WearableListenerService) Class
                        .forName(info.serviceInfo.name, true, app.getClassLoader()).getDeclaredConstructor().newInstance();
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(service, app);
                service.onCreate();
                call.accept(service);
                service.onDestroy();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start " + info.serviceInfo.name, e);
            }
        }
    }
}
