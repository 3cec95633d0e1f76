/*
 * Builds a banner ad unit that picks an app through InHouseAppSelector and wraps it in an upgrade
 * or promotion variant, then draws that variant into its own container when shown. A request
 * stores the variant in adVariant and reports either success or a simulated failure to the
 * listener adapter. showAd reads that variant, so it must follow a successful request. Display and
 * scheduling counters live in the InHouseBannerSettings built in the constructor.
 */
package com.zenrolio.foundation.advertising.inhouse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import c.a.b.e.c.d_2;
import c.a.b.e.c.f_2;

import com.zenrolio.foundation.advertising.configuration.AdUnitConfiguration;
import com.zenrolio.foundation.advertising.configuration.InHouseAdUnitConfiguration;
import com.zenrolio.foundation.advertising.inhouse.variant.InHouseAdPromotionVariant;
import com.zenrolio.foundation.advertising.inhouse.variant.InHouseAdUpgradeVariant;
import com.zenrolio.foundation.advertising.inhouse.variant.InHouseAdVariant;
import com.zenrolio.foundation.advertising.provider.IAdUnit;
import com.zenrolio.foundation.android.c_2;
import com.zenrolio.foundation.android.g.d.b_2;

public class InHouseAdUnit extends b_2 {

	private static final d_2 log = f_2.a("InHouseAdUnit");

	/**
	 * Each call makes a new FrameLayout container and listener adapter, so units never share views
	 * or listeners.
	 */
	public static IAdUnit create(final Activity activity, final com.zenrolio.foundation.android.g.d.e.a_2 inHouseConfiguration) {
		InHouseAdListenerAdapter adUnitListenerAdapter = new InHouseAdListenerAdapter();
		FrameLayout adUnitView = new FrameLayout(activity);
		return new InHouseAdUnit(activity, adUnitView, adUnitListenerAdapter, inHouseConfiguration);
	}

	private final Activity activity;
	private final ViewGroup adUnitView;
	private final InHouseAdListenerAdapter adUnitListenerAdapter;
	private final com.zenrolio.foundation.android.g.d.e.a_2 inHouseConfiguration;
	private boolean isEnabled;
	private InHouseSettings inHouseSettings;
	private InHouseAdVariant adVariant;

	protected InHouseAdUnit(final Activity activity, final ViewGroup adUnitView, final InHouseAdListenerAdapter adUnitListenerAdapter, final com.zenrolio.foundation.android.g.d.e.a_2 inHouseConfiguration) {

		super(adUnitView, adUnitListenerAdapter, log);

		this.activity = activity;
		this.adUnitView = adUnitView;
		this.adUnitListenerAdapter = adUnitListenerAdapter;
		this.inHouseConfiguration = inHouseConfiguration;
		this.isEnabled = true;

		inHouseSettings = new InHouseBannerSettings(c_2.l(), c_2.m().h());
	}

	protected InHouseAdVariant createInHouseAdVariant() {

		// Returns null when selection declines to promote anything. When the chosen app equals the
		// one a_2.a resolves from d_2.d for this activity, the upgrade variant is used; any other
		// app gets the promotion variant.
		c.a.b.c.a_2 appToPromote = InHouseAppSelector.selectAppToPromote(activity, inHouseConfiguration, inHouseSettings, InHouseAnalyticsEvent.AdType.BANNER);

		if (appToPromote != null)
			if (c.a.b.c.a_2.a(com.zenrolio.foundation.android.n.d_2.d(activity)) == appToPromote)
				return new InHouseAdUpgradeVariant(activity, appToPromote, inHouseSettings, inHouseConfiguration);
			else
				return new InHouseAdPromotionVariant(activity, appToPromote, inHouseSettings);
		else
			return null;
	}

	@Override
	protected void destroyAdView() {
	}

	@Override
	protected Class<? extends AdUnitConfiguration> getConfigurationClassType() {
		return InHouseAdUnitConfiguration.class;
	}

	@Override
	protected void internalRequestAd() {

		// Both failure paths go through simulateAdFailure, so callers see an ordinary failed
		// request with a reason string rather than an exception.
		if (isEnabled) {
			adVariant = createInHouseAdVariant();
			if (adVariant != null)
				adUnitListenerAdapter.onReceivedAd();
			else
				adUnitListenerAdapter.simulateAdFailure("Nothing to promote");
		}
		else
			adUnitListenerAdapter.simulateAdFailure("InHouseAds is disabled");
	}

	@Override
	public boolean shouldFailNonPersonalizedAds() {
		return false;
	}

	@Override
	public void showAd() {
		super.showAd();
		// Read and bumped once per showAd: with a stored counter of 3, this show uses 3 and stores
		// 4. The click listener captures the same value, so the click and the display report one
		// counter.
		final int showCounter = inHouseSettings.getAndIncrementShowCounter();
		View adView = adVariant.createView(adUnitView, new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				adUnitListenerAdapter.onAdClicked();
				adVariant.onClick(showCounter);
			}
		});
		adUnitView.addView(adView);
		adView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.in_house_fade_in));

		// onShow runs after the view is attached and its fade-in has started, and it gets the same
		// counter as the click handler.
		adVariant.onShow(showCounter);
	}

	@Override
	public boolean showDuringStartup() {
		return true;
	}
}
