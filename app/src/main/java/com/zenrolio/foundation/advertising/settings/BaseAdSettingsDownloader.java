/*
 * Holds the shared caching and version rules for ad settings downloaders. Settings text is kept in
 * application settings, parsed by the subclass, and accepted only when its version equals
 * ADS_VERSION. getSettings lazily loads the cache, tryDownloadLatest throttles calls to the
 * subclass's downloadLatest, and saveJsonSettings accepts text from elsewhere under the same
 * version check. Rejected or unreadable settings reset the stored check time to zero through
 * eliminateSettings.
 */
package com.zenrolio.foundation.advertising.settings;

import com.zenrolio.foundation.b.a_2;
import com.zenrolio.foundation.d.b_2;
import com.zenrolio.foundation.d.c_2;
import com.zenrolio.foundation.e.a.d_2;

public abstract class BaseAdSettingsDownloader implements IAdSettingsDownloader {
    public static final String ADS_VERSION = "6";
    protected static final String AD_SETTINGS = "AdSettings";
    protected static final String AD_SETTINGS_CHECK_TIME = "AdSettingsCheckTime";
    /**
     * Static, so the throttle is shared by every instance rather than kept per downloader.
     */
    private static b_2 lastDownloadTime;
    protected AdSettings adSettings;
    protected final a_2 applicationSettings;
    private final c_2 dateTimeFactory;
    private d_2 log;

    protected abstract void downloadLatest();

    protected abstract AdSettings parseAdSettings(String str) throws Exception;

    protected BaseAdSettingsDownloader(a_2 applicationSettings, c_2 dateTimeFactory, d_2 fileLogger) {
        this.applicationSettings = applicationSettings;
        this.dateTimeFactory = dateTimeFactory;
        this.log = fileLogger;
    }

    @Override
    public final void tryDownloadLatest() {
        // Download at most once per hour
        if (lastDownloadTime == null || this.dateTimeFactory.a().a(-3600000).a(lastDownloadTime) > 0) {
            // Recorded before downloadLatest runs, so a download that fails still waits the full
            // hour before the next try.
            lastDownloadTime = this.dateTimeFactory.a();
            downloadLatest();
        }
    }

    @Override
    public final AdSettings getSettings() {
        // While adSettings stays null, each call re-reads and re-parses the cache; once set it is
        // only replaced by a download or saveJsonSettings.
        if (this.adSettings == null) {
            AdSettings settings = loadCachedSettings();
            if (settings != null) {
                if (settings.getVersion().equals(ADS_VERSION)) {
                    this.adSettings = settings;
                } else {
                    // A cached copy with another version is not used: adSettings stays null and
                    // the check time is reset.
                    eliminateSettings();
                }
            }
        }
        return this.adSettings;
    }

    protected AdSettings loadCachedSettings() {
        AdSettings settings = null;
        try {
            String cachedSettings = this.applicationSettings.a(AD_SETTINGS);
            if (cachedSettings == null) {
                this.log.c("Ad Settings in Preferences is null");
            } else {
                this.log.a("Ad Settings in Preferences: %s", cachedSettings);
                settings = parseAdSettings(cachedSettings);
            }
        } catch (Exception e) {
            this.log.a((Object) "Error loading cached settings.", (Throwable) e);
            // Unparseable cached text resets the check time and yields null, leaving getSettings
            // without settings.
            eliminateSettings();
        }
        return settings;
    }

    protected void eliminateSettings() {
        // Writes the same key as AD_SETTINGS_CHECK_TIME; the stored settings text is left in
        // place.
        this.applicationSettings.b("AdSettingsCheckTime", 0L);
    }

    public void saveJsonSettings(String settingsJson) {
        try {
            // Loads the cache first so a cached copy with the wrong version is reset before the
            // new text is judged.
            getSettings();
            AdSettings adSettings;
            try {
                adSettings = parseAdSettings(settingsJson);
            } catch (Exception e) {
                this.log.a((Object) "Error parsing ad settings", (Throwable) e);
                // Unparseable text leaves the stored settings and adSettings untouched.
                return;
            }
            if (!adSettings.getVersion().equals(ADS_VERSION)) {
                this.log.d("Downloaded ad settings are out-of-date.   Resetting ads info.");
                eliminateSettings();
            } else {
                this.applicationSettings.b(AD_SETTINGS, settingsJson);
                this.applicationSettings.b(AD_SETTINGS_CHECK_TIME, System.currentTimeMillis());
                this.adSettings = adSettings;
            }
        } catch (Exception e2) {
            this.log.a((Object) "Failed to read latest settings.", (Throwable) e2);
        }
    }

    protected AdSettings parseJsonAdSettings(com.zenrolio.foundation.f.a_2 jsonParserFactory, String settingsJson) throws com.zenrolio.foundation.f.c_2 {
        // Leading whitespace is ignored, so "  {" text is parsed while text starting with "<"
        // returns null, which callers must handle.
        if (!settingsJson.trim().startsWith("{")) {
            this.log.c("Ignoring old style XML settings.");
            return null;
        }
        com.zenrolio.foundation.f.b_2 jsonRoot = jsonParserFactory.a(settingsJson);
        return AdSettingsParser.parseAdSettings(jsonRoot);
    }
}
