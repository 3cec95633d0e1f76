package com.zenrolio.foundation.analytics;

import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.Map;

/**
 * Hands the library's usage events on to the analytics agent, by name.
 */
public class UsageLogger {

    /**
     * The event name is the constant's name(), sent with an empty parameter map.
     */
    public void logEvent(Enum<?> event) {
        logEvent(event.name(), Collections.<String, String>emptyMap());
    }

    public void logEvent(String name, Map<String, String> params) {
        FlurryAgent.logEvent(name, params);
    }
}
