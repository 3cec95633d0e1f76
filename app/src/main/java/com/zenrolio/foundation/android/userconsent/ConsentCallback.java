/*
 * Reports the user's consent answer, granted or not, back to the caller.
 */
package com.zenrolio.foundation.android.userconsent;

public interface ConsentCallback {

    void onConsent(boolean consent);
}
