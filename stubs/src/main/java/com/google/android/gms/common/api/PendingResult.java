/*
 * Stand-in for the Wear data layer of Google Play services, which only talks to the Play services
 * app that no machine here has. In-process: it carries messages and data items between the app's
 * own code. Only the members that the apps call.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result that is ready at once: await returns it, a callback gets it on the main looper. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
