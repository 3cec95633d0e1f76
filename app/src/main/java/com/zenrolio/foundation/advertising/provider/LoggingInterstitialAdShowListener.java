/*
 * Records each stage of showing an interstitial for one named context through the shared logger,
 * plus a debug log line. Creating the listener records a Start event. Each callback then records a
 * generic Interstitial event and an InterstitialProvider event whose type joins the ad's name with
 * the action and whose last argument is 1 for an expired ad and 0 otherwise.
 */
package com.zenrolio.foundation.advertising.provider;

import com.zenrolio.foundation.a.a_2;
import com.zenrolio.foundation.e.a.d_2;
import com.zenrolio.foundation.e.a.f;
import com.zenrolio.foundation.i.b_2;

public class LoggingInterstitialAdShowListener implements InterstitialAds.OnAdShowListener {
  private static final d_2 log = f.b("LoggingInterstitialAdShowListener");

  private final String contextName;
  private final com.zenrolio.foundation.a.f logger;

  public LoggingInterstitialAdShowListener(String contextName) {
    logger = b_2.d().c();
    this.contextName = contextName;

    // Logged in the constructor, so each new listener records one Start for its context.
    logger.a(createInterstitialStart(contextName));
  }

  @Override
  public void onDisplay(InterstitialAds.AdInfo adInfo) {
    logger.a(createInterstitialDisplayed(contextName));
    logger.a(createInterstitialProviderDisplayed(adInfo.getName(), contextName, adInfo.isExpired()));

    // adInfo.hashCode is the unit's hash, which lets this line match InterstitialAds' own log
    // lines for the same unit.
    log.b("Displaying interstitial '%s' (%08X)", contextName, adInfo.hashCode());
  }

  @Override
  public void onDismiss(InterstitialAds.AdInfo adInfo) {
    logger.a(createInterstitialDismissed(contextName));
    logger.a(createInterstitialProviderDismissed(adInfo.getName(), contextName, adInfo.isExpired()));

    log.b("Dismissed interstitial '%s' (%08X)", contextName, adInfo.hashCode());
  }

  @Override
  public void onError(String message, InterstitialAds.AdInfo adInfo) {
    // The generic failure event carries the error message where the other generic events carry
    // contextName.
    logger.a(createInterstitialFailed(message));
    logger.a(createInterstitialProviderFailed(adInfo.getName(), contextName, adInfo.isExpired()));

    log.b("Error in interstitial '%s' (%08X)", contextName, adInfo.hashCode());
  }

  private static a_2 createInterstitialStart(String interstitialName) {
    return new StartInterstitialEvent(interstitialName);
  }

  private static a_2 createInterstitialDisplayed(String interstitialName) {
    return new InterstitialEvent("Display", interstitialName);
  }

  private static a_2 createInterstitialDismissed(String interstitialName) {
    return new InterstitialEvent("Dismiss", interstitialName);
  }

  private static a_2 createInterstitialFailed(String interstitialName) {
    return new InterstitialEvent("Failed", interstitialName);
  }

  private static a_2 createInterstitialProviderDisplayed(
      String interstitialProvider,
      String interstitialName,
      boolean expired) {
    // The event type is the ad's name followed by the action, e.g. a name N gives "N Display".
    return new InterstitialProviderEvent(interstitialProvider + " Display", interstitialName, expired);
  }

  private static a_2 createInterstitialProviderDismissed(
      String interstitialProvider,
      String interstitialName,
      boolean expired) {
    return new InterstitialProviderEvent(interstitialProvider + " Dismiss", interstitialName, expired);
  }

  private static a_2 createInterstitialProviderFailed(
      String interstitialProvider,
      String interstitialName,
      boolean expired) {
    return new InterstitialProviderEvent(interstitialProvider + " Failed", interstitialName, expired);
  }

  private static class InterstitialProviderEvent extends a_2 {
    InterstitialProviderEvent(String eventType, String interstitialName, boolean expired) {
      // expired is passed as 1 or 0.
      super("InterstitialProvider", eventType, interstitialName, expired ? 1L : 0L);
    }
  }

  /**
   * Action is "Start", with the context as the interstitial name.
   */
  private static class StartInterstitialEvent extends InterstitialEvent {
    StartInterstitialEvent(String eventName) {
      super("Start", eventName);
    }
  }

  private static class InterstitialEvent extends a_2 {
    InterstitialEvent(String actionName, String interstitialName) {
      super("Interstitial", actionName, interstitialName);
    }
  }
}
