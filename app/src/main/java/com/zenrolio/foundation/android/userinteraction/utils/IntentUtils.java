/*
 * Static helpers that check whether an intent has a handler and start activities from a context or
 * an activity. The feedback e-mail goes through Intents.sendEmail, with the app label from
 * AppLabels as its subject and no body.
 */
package com.zenrolio.foundation.android.userinteraction.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import utils.AppLabels;
import utils.Intents;

public final class IntentUtils {

    private IntentUtils() {
    }

    public static boolean canResolve(Context context, Intent intent) {
        // A null result from resolveActivity means no installed activity matches the intent, so
        // starting it would fail.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * An e-mail to the given address, with the app's name as its subject.
     */
    public static void sendFeedbackEmail(Context context, String email) {
        Intents.sendEmail(context, email, AppLabels.getAppName(context), null);
    }
}
