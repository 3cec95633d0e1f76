/*
 * Holds the app id, account id and size of an ad unit registered under the provider name
 * RubiconBanner. The fields are final, so a change of show rate yields a new instance with the
 * same three values and new options.
 */
package com.zenrolio.foundation.advertising.configuration;

import com.zenrolio.foundation.e.b_2;
import com.zenrolio.foundation.g.p;

@AdUnitProvider(name = "RubiconBanner")
public class RubiconAdUnitConfiguration extends AdUnitConfiguration {

    private final p adSize;
    private final String appId;
    private final String accountId;

    public RubiconAdUnitConfiguration(String appId, String accountId, p adSize) {
        this(appId, accountId, adSize, AdUnitOptions.Default);
    }

    /**
     * Only this private constructor accepts options, so that reconfigureWithShowRate can pass its
     * result through; the public constructor always uses AdUnitOptions.Default.
     */
    private RubiconAdUnitConfiguration(String appId, String accountId, p adSize, AdUnitOptions options) {
        super(appId, options);
        this.adSize = adSize;
        this.appId = appId;
        this.accountId = accountId;
    }

    @Override
    public AdUnitConfiguration reconfigureWithShowRate(float howOften, int initialDisplayDelaySeconds) {
        return new RubiconAdUnitConfiguration(appId, accountId, adSize, reconfigureWithOptions(howOften, initialDisplayDelaySeconds));
    }

    @Override
    public String getId() {
        // The int casts drop any fraction of the two size fields before they are passed to b_2.a
        // with the prefix and separator.
        return b_2.a("Rubicon ", (int)adSize.b, "x", (int)adSize.a);
    }

    @Override
    public p getActualAdSize() {
        return adSize;
    }

    public p getAdSize() {
        return adSize;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccountId() {
        return accountId;
    }
}
