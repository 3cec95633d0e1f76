/*
 * Used when no ads can be shown. canDisplayAdNow always returns false. showAd throws only when
 * b_2.d().a() is true; otherwise it returns without touching the listener.
 */
package com.zenrolio.foundation.advertising.mediation;

import com.zenrolio.foundation.i.b_2;

import e.a_2;

public class NullInterstitialMediator implements IInterstitialMediator {

	@Override
	public boolean canDisplayAdNow(String sequence) {
		return false;
	}

	@Override public void showAd(String contextName, a_2 adListener) {
		if (b_2.d().a()) {
			throw new UnsupportedOperationException("Cannot display ads (dummy implementation)");
		}
	}

	@Override
	public void pause() {
		// Nothing to do
	}
	
	@Override
	public void resume() {
		// Nothing to do
	}
}
