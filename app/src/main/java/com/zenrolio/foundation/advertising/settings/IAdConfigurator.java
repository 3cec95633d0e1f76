/*
 * Declares an ad configurator that returns a mediator configuration for a p argument and an
 * AdSizeClass, and can refresh its settings.
 */
package com.zenrolio.foundation.advertising.settings;

import com.zenrolio.foundation.advertising.configuration.AdMediatorConfiguration;
import com.zenrolio.foundation.advertising.configuration.AdSizeClass;
import com.zenrolio.foundation.g.p;

public interface IAdConfigurator {
    AdMediatorConfiguration getAdConfiguration(p pVar, AdSizeClass adSizeClass);

    void updateSettings();
}
