package com.zenrolio.foundation.android.userinteraction;

import com.zenrolio.foundation.android.services.ServiceLocator;

import java.util.Collections;

/**
 * What the user did on the library's screens (shown, answered, closed): each event goes to the
 * usage logger under its text.
 */
public final class InteractionEvents {

    private InteractionEvents() {
    }

    public static void send(Object event) {
        // The event's toString is the logged name, with no parameters. A null event throws
        // NullPointerException.
        ServiceLocator.getInstance().getUsageLogger().logEvent(event.toString(), Collections.<String, String>emptyMap());
    }
}
