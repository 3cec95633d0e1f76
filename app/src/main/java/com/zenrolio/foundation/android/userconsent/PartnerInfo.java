package com.zenrolio.foundation.android.userconsent;

/**
 * A partner named on the consent screen, with the address of its privacy policy.
 */
public interface PartnerInfo {

    /**
     * Shown after " - " as the text of the partner's row.
     */
    String getName();

    /**
     * Opened when the partner's row is tapped.
     */
    String getUrl();
}
