/*
 * Checks that Gson fills a MonitoringConfig from JSON whose snake_case keys map onto camelCase
 * fields, and that a field missing from the JSON keeps Java's default value.
 */
package com.zenrolio.foundation.android.advertising.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class MonitoringConfigTest {

    @Test
    public void itReadsItsJsonThroughGson() {
        MonitoringConfig config = new Gson().fromJson("{\"enabled\": true, \"reporting_interval\": 60,"
                + " \"log_threshold\": 5, \"warn_threshold\": 10}", MonitoringConfig.class);
        assertTrue(config.enabled);
        assertEquals(60, config.reportingInterval);
        assertEquals(5, config.logThreshold);
        assertEquals(10, config.warnThreshold);
        // The JSON has no shutdown threshold, so Gson leaves this int at 0.
        assertEquals(0, config.shutdownThreshold);
    }
}
