package com.zenrolio.foundation.analytics;

import com.flurry.android.FlurryAgent;

import java.util.Collections;

/**
 * Hands the library's usage events on to the analytics agent, by name.
 */
public class UsageLogger {

    public void logEvent(Enum<?> event) {
        FlurryAgent.logEvent(event.name(), Collections.<String, String>emptyMap());
    }
}
