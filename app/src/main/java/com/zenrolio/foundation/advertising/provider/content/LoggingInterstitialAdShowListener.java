/*
 * Records analytics for an interstitial identified by a context name. Construction itself logs a
 * Start event, and that happens only once per instance. Each of the dismiss, display and error
 * callbacks then logs a generic Interstitial event, followed by an InterstitialProvider event
 * carrying the provider name and expiry flag from AdInfo, and finally a debug log line.
 */
package com.zenrolio.foundation.advertising.provider.content;

import c.a.b.a.c_2;
import c.a.b.a.k;
import c.a.b.a.l;
import c.a.b.e.c.d_2;
import c.a.b.e.c.f_2;
import c.a.b.i.b_2;

public class LoggingInterstitialAdShowListener
  implements OnAdShowListener
{
  private static final d_2 log = f_2.a("LoggingInterstitialAdShowListener");

  /**
   * Field initialisers run before the constructor body, so the logger is ready for the Start event
   * logged there.
   */
  private final k logger = b_2.d().b();
  private final String contextName;

  public LoggingInterstitialAdShowListener(String contextName)
  {
    this.contextName = contextName;
    this.logger.a(createInterstitialStart(contextName));
  }

  private static c_2 createInterstitialDismissed(String contextName)
  {
    return new InterstitialEvent("Dismissed", contextName);
  }

  private static c_2 createInterstitialDisplayed(String contextName)
  {
    return new InterstitialEvent("Displayed", contextName);
  }

  private static c_2 createInterstitialFailed(String contextName)
  {
    return new InterstitialEvent("Failed", contextName);
  }

  private static c_2 createInterstitialProviderDismissed(String providerName, String contextName, boolean isExpired)
  {
    return new InterstitialProviderEvent(providerName, "Dismissed", contextName, isExpired);
  }

  private static c_2 createInterstitialProviderDisplayed(String providerName, String contextName, boolean isExpired)
  {
    return new InterstitialProviderEvent(providerName, "Displayed", contextName, isExpired);
  }

  private static c_2 createInterstitialProviderFailed(String providerName, String contextName, boolean isExpired)
  {
    return new InterstitialProviderEvent(providerName, "Failed", contextName, isExpired);
  }

  private static c_2 createInterstitialStart(String contextName)
  {
    return new StartInterstitialEvent(contextName);
  }

  public void onDismiss(AdInfo adInfo)
  {
    this.logger.a(createInterstitialDismissed(this.contextName));
    // The provider name and expiry come from the AdInfo passed to this callback, not from the
    // listener's own state.
    this.logger.a(createInterstitialProviderDismissed(adInfo.getName(), this.contextName, adInfo.isExpired()));
    // %08X prints the hash as eight zero-padded upper-case hex digits, so 255 appears as 000000FF;
    // it only tells AdInfo objects apart in the log.
    log.c("Dismissed interstitial '%s' (%08X)", this.contextName, adInfo.hashCode());
  }

  public void onDisplay(AdInfo adInfo)
  {
    this.logger.a(createInterstitialDisplayed(this.contextName));
    this.logger.a(createInterstitialProviderDisplayed(adInfo.getName(), this.contextName, adInfo.isExpired()));
    log.c("Displaying interstitial '%s' (%08X)", this.contextName, adInfo.hashCode());
  }

  public void onError(String message, AdInfo adInfo)
  {
    this.logger.a(createInterstitialFailed(message));
    this.logger.a(createInterstitialProviderFailed(adInfo.getName(), this.contextName, adInfo.isExpired()));
    log.c("Error in interstitial '%s' (%08X)", this.contextName, adInfo.hashCode());
  }

  /**
   * Event named "Interstitial" with Status and Context entries; the statuses used here are Start,
   * Displayed, Dismissed and Failed.
   */
  private static class InterstitialEvent extends c_2
  {
    InterstitialEvent(String status, String context)
    {
      super("Interstitial", l.a("Status", status), l.a("Context", context));
    }
  }

  private static class InterstitialProviderEvent extends c_2
  {
    InterstitialProviderEvent(String adProvider, String status, String context, boolean isExpired)
    {
      // Carries the same Status and Context entries as InterstitialEvent, plus Provider and
      // Expired.
      super("InterstitialProvider", l.a("Provider", adProvider), l.a("Status", status), l.a("Context", context), l.a("Expired", Boolean.valueOf(isExpired)));
    }
  }

  /**
   * Reuses InterstitialEvent with the fixed status "Start", so start events share the Interstitial
   * event name with the other statuses.
   */
  private static class StartInterstitialEvent extends LoggingInterstitialAdShowListener.InterstitialEvent
  {
    StartInterstitialEvent(String contextName)
    {
      super("Start", contextName);
    }
  }
}
