/*
 * Holds one eagerly created ServiceLocator whose single UsageLogger is handed to every caller, so
 * InteractionEvents and any other user log through that same instance.
 */
package com.zenrolio.foundation.android.services;

import com.zenrolio.foundation.analytics.UsageLogger;

/**
 * The library's shared services.
 */
public final class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();
    private final UsageLogger usageLogger = new UsageLogger();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public UsageLogger getUsageLogger() {
        return usageLogger;
    }
}
