/*
 * Shows ad mediation diagnostics as four text rows for the current ad, the search, the last
 * message and the sequencer, plus an optional pacer view. The public constructor builds its views
 * through the factory j. The protected constructor takes any IViewCreator, so a subclass can
 * supply a pacer view. Each status setter rewrites one row and then calls Update, which makes the
 * root view visible again before refreshing it.
 */
package com.zenrolio.foundation.advertising.mediation;

import com.zenrolio.foundation.g.c_2;
import com.zenrolio.foundation.g.d_2;
import com.zenrolio.foundation.g.e_2;
import com.zenrolio.foundation.g.g;
import com.zenrolio.foundation.g.h;
import com.zenrolio.foundation.g.j;
import com.zenrolio.foundation.g.m;
import com.zenrolio.foundation.g.u;
import com.zenrolio.foundation.l.a_2;
import com.zenrolio.foundation.l.b_2;

public class AdDiagnosticsLayout extends c_2 implements IAdDiagnostics {
	
	/**
	 * Supplies the root view and the child views, so that the layout code does not depend on how
	 * the views are built.
	 */
	public interface IViewCreator {
		e_2 createEmpty();	
		h createTextView(String name);
		g createPacerView();
	}
	
	private h currentAdView;
	private h lastMessageAdView;
	private h searchAdView;
	private h sequencerAdView;

	public AdDiagnosticsLayout(final j viewFactory) {
		this(new IViewCreator() {
			
			@Override
			public e_2 createEmpty() {
				return viewFactory.a(false);
			}
			
			@Override
			public h createTextView(String name)
			{
				h result = viewFactory.a(b_2.b, a_2.d, name);
				viewFactory.a(result, a_2.c);
				return result;
			}

			@Override
			public g createPacerView() {
				// Returning null here means the default layout never gets a pacer row.
				return null;
			}
			
		});
	}
	
	protected AdDiagnosticsLayout(IViewCreator creator)
	{
		final e_2 rootView = creator.createEmpty();
		m layout = new d_2(rootView);
		
		// Registers a callback on rootView.a() that hides the root view; Update undoes this by
		// setting it VISIBLE.
		rootView.a().a(new e.a_2() { @Override public void Invoke() { rootView.a(u.INVISIBLE); } });
		
		currentAdView = creator.createTextView("Current Ad");
		searchAdView = creator.createTextView("Search Ad");
		lastMessageAdView = creator.createTextView("Last Message Ad");
		sequencerAdView = creator.createTextView("Sequencer Ad");
		
		// The rows are added in a fixed order: current ad, search, last message and sequencer,
		// with any pacer view last.
		layout.c(currentAdView.ScaleXY(100, 100));
		layout.c(searchAdView.ScaleXY(100, 100));
		layout.c(lastMessageAdView.ScaleXY(100, 100));
		layout.c(sequencerAdView.ScaleXY(100, 100));
		g pacerView = creator.createPacerView();
		if (pacerView != null)
		{
			// The pacer view gets the layout as its parent before it is added.
			pacerView.setParentItem(layout);
			layout.c(pacerView.ScaleXY(100, 40));
		}

		setActualLayout(layout);
	}

	public void setCurrentlyDisplayingAd(String providerName, String adUnitId) {
		// Showing a new ad clears the search and last-message rows, so they only describe the ad
		// in progress.
		currentAdView.a("current:   " + formatProvider(providerName, adUnitId));
		searchAdView.a("");
		lastMessageAdView.a("");
		Update();
	}
	
	public void beginPreparingAd() {
		searchAdView.a("");
		lastMessageAdView.a("");
		Update();
	}
	
	/**
	 * With network "net" and provider "P" the row reads "search:    [ -- net:P -- ]"; with a null
	 * network it reads "search:    [ -- P -- ]".
	 */
	public void setAdSearchStatus(String network, String providerName) {
		StringBuilder currentText = new StringBuilder();
		currentText.append("search:    [ -- ");
		if (network != null)
		{
			currentText.append(network).append(":");
		}
		currentText.append(providerName).append(" -- ]");
		searchAdView.a(currentText.toString());
		Update();
	}
	public void setAdProviderFailedStatus(String adUnitId, String failMessage) {
		lastMessageAdView.a("failure:   " + failMessage + " - " + adUnitId);
		Update();
	}
	public void setAdProviderStatus(String providerName, String adUnitId, String eventType) {
		lastMessageAdView.a("message:   " + eventType + " - " + formatProvider(providerName, adUnitId));
		Update();
	}

	public void setAdSequencerStatus(String status) {
		sequencerAdView.a("sequencer: " + status);
		Update();
	}

	@Override
	public void Update() {
		getView().a(u.VISIBLE);
		getView().g();
		super.Update();
	}

    private static String formatProvider(String name, String adUnitId) {
		// For ("Foo", "42") this returns "Foo (42)"; a null adUnitId gives just "Foo".
		return name + (adUnitId == null ? "" : " ("+adUnitId+")");
	}
}
