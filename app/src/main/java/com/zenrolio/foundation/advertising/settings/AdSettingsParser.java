/*
 * Turns ad settings from either a JSON object or an XML node tree into an AdSettings of segments,
 * a version and an optional primary URL. Each public parseAdSettings checks the root, reads the
 * version, then hands every segment to the matching private readSegmentSettings. That method fills
 * selectors and providers, using defaults for missing values. A segment that fails to parse is
 * logged and skipped, so the result can hold fewer segments than the input, or none.
 */
package com.zenrolio.foundation.advertising.settings;

import com.zenrolio.foundation.e.a.d_2;
import com.zenrolio.foundation.e.a.f;
import com.zenrolio.foundation.f.b_2;
import com.zenrolio.foundation.f.c_2;
import com.zenrolio.foundation.m.a_2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdSettingsParser {
    private static final d_2 log = f.a("AdSettingsParser");

    /**
     * A missing name becomes "(null)" and a missing defaultDisplay 0; selector keys are
     * lowercased, so "Country" and "country" collapse into one entry.
     */
    private static AdSegmentSettings readSegmentSettings(b_2 segmentJson) {
        AdSegmentSettings segmentSettings;
        try {
            String name = segmentJson.d("name") ? segmentJson.a("name") : "(null)";
            Map<String, String> selectors = new HashMap<>();
            LinkedList<AdSegmentProvider> providers = new LinkedList<>();
            int defaultDisplay = segmentJson.d("defaultDisplay") ? segmentJson.e("defaultDisplay") : 0;
            b_2 selectorsJson = segmentJson.b("selectors");
            for (String selectorName : selectorsJson.a()) {
                String selectorValue = selectorsJson.a(selectorName);
                selectors.put(selectorName.toLowerCase(), selectorValue);
            }
            for (b_2 providerJson : segmentJson.c("providers")) {
                String providerName = providerJson.a("name").toLowerCase();
                // showRate is read as text and converted, so "0.25" gives 0.25f; when absent it is
                // 1.0, and timeoutSeconds defaults to 15.
                float showRate = providerJson.d("showRate") ? Float.valueOf(providerJson.a("showRate")).floatValue() : 1.0F;
                int timeoutSeconds = providerJson.d("timeoutSeconds") ? providerJson.e("timeoutSeconds") : 15;
                providers.add(new AdSegmentProvider(providerName, showRate, timeoutSeconds));
            }
            segmentSettings = new AdSegmentSettings(name, selectors, providers, defaultDisplay);
        } catch (c_2 e) {
            log.a((Object) "Failed to parse segment settings.", (Throwable) e);
            segmentSettings = null;
        }
        return segmentSettings;
    }

    public static AdSettings parseAdSettings(b_2 settingsJson) throws com.zenrolio.foundation.f.c_2 {
        // Without a segments key the whole parse fails with UnsupportedOperationException rather
        // than c_2.
        if (!settingsJson.d("segments")) {
            throw new UnsupportedOperationException("Settings JSON must include segments array");
        }
        List<AdSegmentSettings> segments = new LinkedList<>();
        String version = settingsJson.a("version");
        for (b_2 segmentJson : settingsJson.c("segments")) {
            AdSegmentSettings segmentSettings = readSegmentSettings(segmentJson);
            if (segmentSettings != null) {
                segments.add(segmentSettings);
            }
        }
        // JSON input carries no primary URL, so this path passes null for it.
        return new AdSettings(segments, version, null);
    }

    private static AdSegmentSettings readSegmentSettings(a_2 segmentNode) {
        AdSegmentSettings segmentSettings;
        try {
            Map<String, String> selectors = new HashMap<>();
            LinkedList<AdSegmentProvider> providers = new LinkedList<>();
            String rawName = segmentNode.a("name");
            // Falls back to "(null)" when e.b_2.a flags the raw name, as the JSON path does for a
            // missing name.
            String name = com.zenrolio.foundation.e.b_2.a(rawName) ? "(null)" : rawName;
            int defaultDisplay = segmentNode.a("defaultDisplay", 0);
            a_2 childNode = segmentNode.a();
            // Walks children while c() reports another; only Selectors and Providers children are
            // read.
            while (childNode.c()) {
                if (childNode.b().equals("Selectors")) {
                    a_2 selectorNode = childNode.a();
                    while (selectorNode.c()) {
                        selectors.put(selectorNode.b("name").toLowerCase(), selectorNode.b("value"));
                    }
                    // Skips the Providers test for a child already handled as Selectors.
                    continue;
                }
                if (childNode.b().equals("Providers")) {
                    a_2 providerNode = childNode.a();
                    while (providerNode.c()) {
                        // Unlike the JSON path, provider names keep their original case; showRate
                        // still defaults to 1.0 and timeoutSeconds to 15.
                        String providerName = providerNode.b("name");
                        String showRate = providerNode.a("showRate");
                        int timeoutSeconds = providerNode.a("timeoutSeconds", 15);
                        providers.add(new AdSegmentProvider(providerName, showRate == null ? 1.0F : Float.valueOf(showRate).floatValue(), timeoutSeconds));
                    }
                }
            }
            segmentSettings = new AdSegmentSettings(name, selectors, providers, defaultDisplay);
        } catch (com.zenrolio.foundation.m.d_2 e) {
            log.a((Object) "Failed to parse segment settings.", (Throwable) e);
            segmentSettings = null;
        }
        return segmentSettings;
    }

    public static AdSettings parseAdSettings(a_2 settingsNode) throws com.zenrolio.foundation.m.d_2 {
        // The root must be named Segments, otherwise the parse fails with
        // UnsupportedOperationException rather than m.d_2.
        if (!settingsNode.b().equals("Segments")) {
            throw new UnsupportedOperationException("Settings file must have Segments root node");
        }
        List<AdSegmentSettings> segments = new LinkedList<>();
        String version = settingsNode.b("version");
        // Read as an optional attribute, so it stays null when absent and the downloader then
        // stores null as the primary URL.
        String primaryUrl = settingsNode.a("primaryUrl");
        a_2 segmentsNode = settingsNode.c("Segments");
        while (segmentsNode.c()) {
            AdSegmentSettings segmentSettings = readSegmentSettings(segmentsNode);
            if (segmentSettings != null) {
                segments.add(segmentSettings);
            }
        }
        return new AdSettings(segments, version, primaryUrl);
    }
}
