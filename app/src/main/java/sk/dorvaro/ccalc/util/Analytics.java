package sk.dorvaro.ccalc.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.LinkedHashMap;
import java.util.Map;

import sk.dorvaro.ccalcpluss.helper.Constants;

/**
 * Analytics events and sessions, handed on to Flurry: the category is the event name, the action
 * and the label are its parameters.
 */
public class Analytics {

    public static void trackEvent(AnalyticsCategory category, String action, String label) {
        // LinkedHashMap keeps action before label in the parameters. The category's enum name,
        // such as "DISPLAY", becomes the event name.
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("action", action);
        parameters.put("label", label);
        FlurryAgent.logEvent(category.name(), parameters);
    }

    /**
     * Each start must be paired with stopSession for the same context, as the settings screen does
     * in onStart and onStop.
     */
    public static void startSession(Context context) {
        FlurryAgent.onStartSession(context, Constants.FLURRY_API_KEY);
    }

    public static void stopSession(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
