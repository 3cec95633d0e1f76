package com.zenrolio.foundation.advertising.mediation;

import e.a_2;

/**
 * Provides helper methods for mediating between interstitial ad providers.
 *
 */
public interface IInterstitialMediator {

    /**
     * Pauses the mediator
     */
    void pause();

    /**
     * Resumes the mediator
     */
    void resume();

    /**
     * Shows an interstitial ad using the mediator
     * @param context	The interstitial sequence
     * @param adListener	The listener
     */
    void showAd(String context, a_2 adListener);

    /**
     * Returns true if a call to showAd(context) would result in an ad being displayed
     */
    boolean canDisplayAdNow(String contextName);

}
