package partners;

import com.zenrolio.foundation.android.userconsent.PartnerInfo;

/**
 * A placeholder partner, named after its class: AdPartner1 is "Ad Partner 1", with its privacy
 * policy at https://example.com/privacy/adpartner1.
 */
public abstract class Partner implements PartnerInfo {

    @Override
    public String getName() {
        // A space is inserted only after a lowercase letter. So "AdPartner10" becomes "Ad Partner
        // 10", not "Ad Partner 1 0".
        return getClass().getSimpleName().replaceAll("(?<=[a-z])(?=[A-Z0-9])", " ");
    }

    @Override
    public String getUrl() {
        return "https://example.com/privacy/" + getClass().getSimpleName().toLowerCase();
    }
}
