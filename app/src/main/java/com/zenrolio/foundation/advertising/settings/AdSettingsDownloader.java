/*
 * Fetches ad settings as XML over HTTP and caches them through the base class. It tries the stored
 * or default primary URL first, and a fixed backup URL when the primary fetch fails or its text
 * can't be parsed. downloadLatest hands one task to the task factory. The task loads the cached
 * settings, fetches the page with the last check time, parses it with the XML pull-parser factory
 * and, when the version matches, stores the text, the primary URL named in it and the current
 * time. eliminateSettings also clears the stored primary URL, so a later download starts from the
 * default URL.
 */
package com.zenrolio.foundation.advertising.settings;

import com.zenrolio.foundation.b.a_2;
import com.zenrolio.foundation.e.a.d_2;
import com.zenrolio.foundation.e.a.f;
import com.zenrolio.foundation.h.b_2;
import com.zenrolio.foundation.m.c_2;

public class AdSettingsDownloader extends BaseAdSettingsDownloader {
    /**
     * Preference key for the primary URL taken from the last accepted settings; when it holds
     * nothing the built-in default URL is used.
     */
    private static final String AD_SETTINGS_PRIMARY_URL = "AdSettingsPrimaryUrl";
    private static final String AD_SETTINGS_URL = "http://apps.vendor.example/app-support/ads/v6/settings.xml";
    private static final String BACKUP_AD_SETTINGS_URL = "http://apps2.vendor.example/app-support/ads/v6/settings.xml";
    private static final d_2 log = f.a("AdSettingsDownloader");
    private final b_2 httpDownloader;
    protected final com.zenrolio.foundation.k.b_2 taskFactory;
    private final c_2 xmlPullParserFactory;

    /**
     * Timeout handed to the HTTP downloader for each fetch, 10000 ms or ten seconds per URL tried,
     * so a primary-then-backup run makes two such calls.
     */
    public static final int TIMEOUT_MILLIS = 10000;

    public AdSettingsDownloader(com.zenrolio.foundation.k.b_2 taskFactory, a_2 applicationSettings, com.zenrolio.foundation.d.c_2 dateTimeFactory, b_2 httpDownloader, c_2 xmlPullParserFactory) {
        super(applicationSettings, dateTimeFactory, log);
        this.httpDownloader = httpDownloader;
        this.taskFactory = taskFactory;
        this.xmlPullParserFactory = xmlPullParserFactory;
    }

    @Override
    protected void downloadLatest() {
        class DownloadAdSettingsTaskFunc implements com.zenrolio.foundation.k.c_2 {
            @Override
            public void run() throws Exception {
                boolean primaryFailed = false;
                try {
                    // Loads cached settings first so adSettings is filled and a cache with the
                    // wrong version is reset before downloading.
                    AdSettingsDownloader.this.getSettings();
                    // Zero when no check has been recorded or after eliminateSettings; the
                    // downloader receives it alongside the URL.
                    long lastCheckTime = AdSettingsDownloader.this.applicationSettings.a(BaseAdSettingsDownloader.AD_SETTINGS_CHECK_TIME, 0L);
                    String primaryUrl = AdSettingsDownloader.this.applicationSettings.a(AdSettingsDownloader.AD_SETTINGS_PRIMARY_URL);
                    if (primaryUrl == null) {
                        primaryUrl = AdSettingsDownloader.AD_SETTINGS_URL;
                    }
                    PageResult result = AdSettingsDownloader.this.getPageContent(primaryUrl, TIMEOUT_MILLIS, lastCheckTime);
                    AdSettings primarySettings = null;
                    // A null result means the fetch failed and an unchanged result carries no
                    // text, so only new text is parsed here; an unchanged primary page never leads
                    // to the backup URL.
                    if (result != null && !result.isUnchanged()) {
                        try {
                            primarySettings = AdSettingsDownloader.this.parseAdSettings(result.getValue());
                        } catch (Exception e) {
                            // Fall back to the backup URL when the primary settings can't be parsed
                            primaryFailed = true;
                            // Clearing result makes the block below fetch the backup URL, the same
                            // path taken when the primary fetch itself fails.
                            result = null;
                        }
                    }
                    if (result == null) {
                        result = AdSettingsDownloader.this.getPageContent(AdSettingsDownloader.BACKUP_AD_SETTINGS_URL, TIMEOUT_MILLIS, lastCheckTime);
                    }
                    if (result != null) {
                        if (result.isUnchanged()) {
                            AdSettingsDownloader.log.b("Ad settings have not been changed");
                        } else {
                            AdSettingsDownloader.log.b("Loading updated ad settings");
                            String settingsJson = result.getValue();
                            // Still null only when the text came from the backup URL; a parse
                            // failure here falls to the outer catch.
                            if (primarySettings == null) {
                                primarySettings = AdSettingsDownloader.this.parseAdSettings(settingsJson);
                            }
                            if (!primarySettings.getVersion().equals(BaseAdSettingsDownloader.ADS_VERSION)) {
                                AdSettingsDownloader.log.d("Downloaded ad settings are out-of-date.   Resetting ads info.");
                                // The stored text is left as is, while the check time drops to
                                // zero and the primary URL is cleared, so the next run uses the
                                // default URL.
                                AdSettingsDownloader.this.eliminateSettings();
                            } else {
                                AdSettingsDownloader.this.applicationSettings.b(BaseAdSettingsDownloader.AD_SETTINGS, settingsJson);
                                // May store null when the settings carry no primaryUrl, which
                                // sends the next download to the default URL.
                                AdSettingsDownloader.this.applicationSettings.b(AdSettingsDownloader.AD_SETTINGS_PRIMARY_URL, primarySettings.getPrimaryUrl());
                                AdSettingsDownloader.this.applicationSettings.b(BaseAdSettingsDownloader.AD_SETTINGS_CHECK_TIME, System.currentTimeMillis());
                                AdSettingsDownloader.this.adSettings = primarySettings;
                            }
                        }
                    }
                } catch (Exception e) {
                    // The suffix marks runs where the primary text was rejected before the backup
                    // was tried.
                    AdSettingsDownloader.log.a((Object) ("Failed to read latest settings." + (primaryFailed ? "  (failed to parse primary settings)" : "")), (Throwable) e);
                }
            }
        }
        this.taskFactory.a(new DownloadAdSettingsTaskFunc(), null, "DownloadLatestAdSettings");
    }

    @Override
    protected void eliminateSettings() {
        super.eliminateSettings();
        // Clearing the primary URL sends the next download back to the built-in default.
        this.applicationSettings.b(AD_SETTINGS_PRIMARY_URL, (String) null);
    }

    @Override
    protected AdSettings parseAdSettings(String settingsJson) throws com.zenrolio.foundation.m.d_2 {
        // Builds a pull parser over the text and passes what its a() returns to AdSettingsParser;
        // parse errors surface as m.d_2.
        return AdSettingsParser.parseAdSettings(this.xmlPullParserFactory.a(settingsJson).a());
    }

    /**
     * A non-null value is the page text and null marks an unchanged page, which differs from
     * getPageContent returning no PageResult at all on failure.
     */
    private class PageResult {
        // A null value means the page has not changed since the last check
        private final String value;

        public PageResult(String text) {
            this.value = text;
        }

        public boolean isUnchanged() {
            return this.value == null;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Returns null after logging the URL when the downloader throws h.a_2; any other exception
     * reaches the task's outer catch.
     */
    private PageResult getPageContent(String url, int timeOutMsec, long checkTime) {
        PageResult result;
        try {
            result = new PageResult(this.httpDownloader.a(url, timeOutMsec, checkTime));
        } catch (com.zenrolio.foundation.h.a_2 e) {
            log.a((Object) ("Failed to load doc at URL '" + url + "'"), (Exception) e);
            result = null;
        }
        return result;
    }
}
