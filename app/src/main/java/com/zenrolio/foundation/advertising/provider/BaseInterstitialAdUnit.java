/*
 * Base class for interstitial ad units. Subclasses implement internalLoadAd and internalShowAd and
 * report back through onLoad, onDisplay, onDismiss and onError, which log each event and forward
 * it to the listener. showAd opens three timed events and schedules a UI-thread timeout that
 * raises DISPLAY_TIMEOUT unless onDisplay runs first. The displayed flag, the timeout action and
 * the timed events are shared between showAd and these callbacks. A heartbeat timestamp lets
 * callers measure how long it has been since a subclass last reported activity.
 */
package com.zenrolio.foundation.advertising.provider;

import com.zenrolio.foundation.a.a_2;
import com.zenrolio.foundation.advertising.IAdExecutionContext;
import com.zenrolio.foundation.e.a.d_2;
import com.zenrolio.foundation.i.b_2;

public abstract class BaseInterstitialAdUnit implements InterstitialAdUnit {
	/**
	 * 5000 ms, so an ad has five seconds after showAd to reach onDisplay.
	 */
	private static final int DISPLAY_TIMEOUT_MILLIS = 5000;
	
	private final d_2 log;
	private final IAdExecutionContext adExecutionContext;

	private boolean displayed;
	private long lastHeartbeatTimeMillis;
	
	private a_2 startToDisplay;
	private a_2 displayToDismiss;
	private a_2 startToError;
	private a_2 startToTimeout;
	
	/**
	 * A single instance is created here, so that cancelAction receives the same object that showAd
	 * scheduled.
	 */
	private final e.a_2 displayTimeoutAction;

	private InterstitialAdUnitListener adListener;
	private AdStatusListener adStatusListener;

	protected BaseInterstitialAdUnit(d_2 log, IAdExecutionContext adExecutionContext) {
		this.log = log;
		this.adExecutionContext = adExecutionContext;
		// The listener starts as a null object, so the callbacks never need to check for null;
		// setListener keeps this when it is given null.
		this.adListener = NullInterstitialAdUnitListener.Instance;

		displayTimeoutAction = new e.a_2() {
			@Override
			public void Invoke() {
				// If onDisplay has already run, a timeout that fires does nothing.
				if (!displayed) {
					logProviderEndTimedEvent(startToTimeout);
					onError(InterstitialAdUnitListener.Error.DISPLAY_TIMEOUT);
				}
			}
		};
	}

	public void setListener(InterstitialAdUnitListener adListener) {
		this.adListener = adListener == null ?
				NullInterstitialAdUnitListener.Instance : adListener;
	}

	/**
	 * This listener may stay null; subclasses read it through getAdStatusListener.
	 */
	public void setAdStatusListener(AdStatusListener adStatusListener) {
		this.adStatusListener = adStatusListener;
	}
	
	protected AdStatusListener getAdStatusListener() {
		return adStatusListener;
	}

	protected abstract void internalLoadAd();
	
	protected abstract void internalShowAd();

	public abstract String getName();

	public abstract void cancel();

	@Override
	public final void loadAd() {
		internalLoadAd();
		// The log line is written after internalLoadAd returns, so it comes after any callback
		// that the subclass raises synchronously.
		log.b("Starting ad request");
	}

	@Override
	public final void showAd() {
		// Each call replaces all three events, so events left open by an earlier show are never
		// ended.
		startToDisplay = createProviderStartTimedEvent("StartToDisplay");
		startToError = createProviderStartTimedEvent("StartToError");
		startToTimeout = createProviderStartTimedEvent("StartToTimeout");

		displayed = false;
		// Scheduled before internalShowAd, so an error raised at once during it can cancel it.
		adExecutionContext.scheduleOnUiThread(displayTimeoutAction, DISPLAY_TIMEOUT_MILLIS);
		internalShowAd();
	}

	protected void onDisplay() {
		// The flag is set before the timeout is cancelled, so a timeout that is already running
		// still sees the ad as displayed.
		displayed = true;
		adExecutionContext.cancelAction(displayTimeoutAction);

		logProviderEndTimedEvent(startToDisplay);
		// This opens the event that onDismiss ends.
		displayToDismiss = createProviderStartTimedEvent("DisplayToDismiss");

		log.b("Displaying ad for " + getName());
		adListener.onDisplay();
	}

	protected void onDismiss() {
		// If onDisplay never ran, the event is null and nothing is ended.
		logProviderEndTimedEvent(displayToDismiss);
		
		log.b("Ad dismissed " + getName());
		adListener.onDismiss();
	}

	protected void onLoad() {
		log.b("Ad loaded " + getName());
		adListener.onLoad();
	}

	protected void onError(InterstitialAdUnitListener.Error error) {
		// A timeout ends its own StartToTimeout event, so StartToError is left open for that case.
		// Any other error cancels the pending timeout, so it is not reported a second time.
		if (error != InterstitialAdUnitListener.Error.DISPLAY_TIMEOUT) {
			adExecutionContext.cancelAction(displayTimeoutAction);
			logProviderEndTimedEvent(startToError);
		}

		log.b("Error in " + getName() + ". " + error.getMessage());
		adListener.onError(error);
	}

	/**
	 * @return {@link #getName()}
	 */
	public String getMediatedAdName() {
		return getName();
	}


	/**
	 * For example, a heartbeat at 1000 ms and a clock reading of 3500 ms give 2500.
	 */
	public int getTimeSinceLastHeartbeatMilliseconds() {
		// The result is zero-based from the epoch until updateHeartbeat is first called; gaps too
		// large for an int are capped at Integer.MAX_VALUE.
		return (int) Math.min(Integer.MAX_VALUE, com.zenrolio.foundation.d.a_2.a() - lastHeartbeatTimeMillis);
	}

	protected void updateHeartbeat() {
		lastHeartbeatTimeMillis = com.zenrolio.foundation.d.a_2.a();
	}
	
	private a_2 createProviderStartTimedEvent(String phase)
	{
		// Each event is tagged with the ad name and the phase; it is handed to b_2.d().c().b here
		// and to .c when it is ended.
		a_2 evt = new a_2("InterstitialProviderTimed", getMediatedAdName(), phase);
		b_2.d().c().b(evt);
		return evt;
	}
	
	private void logProviderEndTimedEvent(a_2 startEvent)
	{
		// The null check covers events that were never created, such as an onError or onDismiss
		// raised before showAd or onDisplay.
		if (startEvent != null) {
			b_2.d().c().c(startEvent);
		}
	}

}
