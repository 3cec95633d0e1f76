package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent, which no registry here serves. It keeps the session
 * and event calls that the app makes and writes them to the log; nothing is sent anywhere.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private FlurryAgent() {
	}

	/**
	 * The key is ignored here, unlike Flurry.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started by " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended by " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}
}
