/*
 * Holds an account id and an ad size for the RubiconFastlane provider. The api key goes to the
 * superclass in the slot where other configurations pass an app id, and the options are always
 * Default.
 */
package com.zenrolio.foundation.advertising.configuration;

import com.zenrolio.foundation.g.p;

@AdUnitProvider(name = "RubiconFastlane")
public class RubiconFastlaneAdUnitConfiguration extends AdUnitConfiguration {

    private final String accountId;
    private final p adSizeDp;

    public RubiconFastlaneAdUnitConfiguration(String accountId, String apiKey, p adSizeDp) {

        super(apiKey, AdUnitOptions.Default);
        this.accountId = accountId;
        this.adSizeDp = adSizeDp;
    }

    @Override
    public AdUnitConfiguration reconfigureWithShowRate(float howOften, int initialDisplayDelaySeconds) {
        return null;
    }

    @Override
    public String getId() {
        // The id is a fixed string that ignores the size, so every instance reports the same id.
        return "RubiconFastlane";
    }

    @Override
    public p getActualAdSize() {
        return adSizeDp;
    }

    public String getAccountId() {
        return accountId;
    }

}
