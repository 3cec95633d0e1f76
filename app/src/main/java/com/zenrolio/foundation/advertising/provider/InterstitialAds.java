/*
 * Keeps one interstitial ad ready to show: a singleton takes each ad unit made by the factory
 * through load, optional expiry, display and dismissal. Only one delayed action (start loading,
 * load timeout or expire current) is handed to the execution context at a time. Callbacks from
 * each unit's listener flow into the handleOn methods, which update adLoaded, the last request
 * error and the next scheduled action. When the current ad expires it moves to a second slot, so
 * it can still be shown while a new one loads. While paused, new schedules are held back and
 * re-armed on resume with whatever delay remains; obtain the instance through
 * initializeWithoutStart, then call start to begin the first load.
 */
package com.zenrolio.foundation.advertising.provider;

import com.zenrolio.foundation.e.a.d_2;
import com.zenrolio.foundation.e.a.f;
import com.zenrolio.foundation.e.b.a.a_2;
import com.zenrolio.foundation.i.b_2;

public class InterstitialAds {
  private static final d_2 log = f.b("InterstitialAds");

  /**
   * No-op listener for callers that need no callbacks, since showAd rejects a null listener.
   */
  public static final OnAdShowListener NullOnAdShowListener = new OnAdShowListener() {
    @Override
    public void onDisplay(InterstitialAds.AdInfo adInfo) {
    }

    @Override
    public void onError(String message, InterstitialAds.AdInfo adInfo) {
    }

    @Override
    public void onDismiss(InterstitialAds.AdInfo adInfo) {
    }
  };

  /**
   * A NO_FILL error is recorded as AD_THROTTLED when the gap between the load request reading and
   * the error reading is below this value, e.g. 400 becomes AD_THROTTLED and 900 stays NO_FILL.
   */
  private static final int THROTTLING_THRESHOLD_MS = 750;

  private static final int DEFAULT_RETRY_DELAY_SECONDS = 15;
  private static final int DEFAULT_TIMEOUT_SECONDS = 30;
  /**
   * Subtracted from timeoutSeconds in loadTimeoutAction: with the default 30, a unit whose last
   * heartbeat is more than 25000 ms old counts as timed out.
   */
  private static final int TIMEOUT_SLOP_SECONDS = 5;
  private static final int DEFAULT_EXPIRE_SECONDS = 300;
  /**
   * Used only by isContainerExpired on resume, to drop an expired ad held across a long pause.
   */
  private static final int DEFAULT_BACKGROUND_EXPIRE_SECONDS = 43200;//12 hours

  private final a_2 executionContext;
  private final com.zenrolio.foundation.a.f usageLogger;
  private AdUnitFactory adUnitFactory;
  /**
   * The unit currently loading or loaded; loadAd cancels and replaces it on every call.
   */
  private InterstitialAdUnitContainer interstitialAdUnitContainer;
  /**
   * An ad moved here by expireAd; showAd can still show it while a new one loads, and
   * clearExpiredInterstitial cancels it.
   */
  private InterstitialAdUnitContainer expiredInterstitialAdUnitContainer;
  /**
   * Set by a container's showAd and cleared on dismiss or on an error from that unit; resume
   * treats a non-null value as a dismissal the provider never reported.
   */
  private InterstitialAdUnitContainer currentShownAd;
  /**
   * True after a load, or while an expired ad is still held; cleared on dismiss.
   */
  private boolean adLoaded;
  private int retryDelaySeconds;
  private int timeoutSeconds;
  private int expireSeconds;
  private static InterstitialAds instance;
  private final PendingAction expireCurrentAdAction;
  private final PendingAction loadTimeoutAction;
  private final PendingAction startLoadingAdAction;
  /**
   * The action currently handed to the execution context, kept so cancelPendingAction can withdraw
   * it before another is scheduled.
   */
  private PendingAction pendingAction;
  private boolean isPaused;
  /**
   * Action held back while paused; its target is in savedActionTargetExecutionTimeMillis, and
   * resume schedules it again.
   */
  private PendingAction savedAction;
  private float savedActionTargetExecutionTimeMillis;
  /**
   * Set by handleOnErrorInterstitial and cleared on a successful load; showAd puts its message
   * into the not-loaded error.
   */
  private DetailedError lastAdRequestError;
  /**
   * Taken just before the unit is asked to load; compared against THROTTLING_THRESHOLD_MS when
   * NO_FILL arrives.
   */
  private long loadAdRequestTime;

  /**
   * Creates the singleton on the first call only; later calls log and return the existing
   * instance, ignoring the new factory and context. No loading starts until start is called.
   */
  public static InterstitialAds initializeWithoutStart(AdUnitFactory adUnitFactory,
      a_2 executionContext) {
    if (instance == null) {
      instance = new InterstitialAds(adUnitFactory, executionContext);
    } else {
      log.d("Attempting to re-initialize interstitial ads!");
    }

    return instance;
  }

  /**
   * The three actions are built once here and reused by every schedule, so cancelPendingAction can
   * match them by reference.
   */
  private InterstitialAds(AdUnitFactory adUnitFactory, a_2 executionContext) {
    this.adUnitFactory = adUnitFactory;
    this.executionContext = executionContext;

    setRetryDelaySeconds(DEFAULT_RETRY_DELAY_SECONDS);
    setTimeoutSeconds(DEFAULT_TIMEOUT_SECONDS);
    setExpireSeconds(DEFAULT_EXPIRE_SECONDS);

    usageLogger = b_2.d().c();

    startLoadingAdAction = new PendingAction("startLoading") {
      @Override
      public void Invoke() {
        InterstitialAds.this.loadAd();
      }
    };

    expireCurrentAdAction = new PendingAction("expireCurrent") {
      @Override
      public void Invoke() {
        InterstitialAds.this.expireAd();
      }
    };

    loadTimeoutAction = new PendingAction("loadTimeout") {
      @Override
      public void Invoke() {
        BaseInterstitialAdUnit adUnit = interstitialAdUnitContainer.getAdUnit();

        int msSinceLastHeartbeat = adUnit.getTimeSinceLastHeartbeatMilliseconds();
        // E.g. with timeoutSeconds 30, a heartbeat 27000 ms old exceeds (30 - 5) * 1000 = 25000,
        // so loadAd discards this unit and starts a new one.
        if (msSinceLastHeartbeat > (timeoutSeconds - TIMEOUT_SLOP_SECONDS) * 1000) {
          usageLogger.a("Timed out attempting to load ad for " + adUnit.getName());
          log.c("Timed out attempting to load ad for %s (%08X)", adUnit.getName(), adUnit
              .hashCode());
          loadAd();
        } else {
          // Ad unit is still alive; check the timeout again later
          int loadTimeoutDelaySeconds = timeoutSeconds - (msSinceLastHeartbeat / 1000);
          schedulePendingAction(this, loadTimeoutDelaySeconds);
        }
      }
    };
  }

  /**
   * Only sets the flag: an action already handed to the execution context stays scheduled, but
   * schedules made while paused are saved instead.
   */
  public void pause() {
    usageLogger.a("InterstitialAds.pause");
    isPaused = true;
  }

  public void resume() {
    usageLogger.a("InterstitialAds.resume");

    // A shown ad still recorded here means control came back without onDismiss, so the dismissal
    // is delivered before unpausing.
    if (currentShownAd != null) {
      log.d(
          "Attempting to handle not called onDismiss for just closed provider (not our error - handle bad provider lifecycle)");
      handleOnDismissInterstitial(currentShownAd);
    }

    isPaused = false;

    // An expired ad that loaded more than 43200 seconds ago is cancelled rather than kept for
    // display.
    if (isContainerExpired(expiredInterstitialAdUnitContainer)) {
      clearExpiredInterstitial();
    }

    if (savedAction != null) {
      // Remaining delay is the saved target minus the d.a_2.a() reading, in seconds, floored at 0;
      // e.g. a target 3500 ahead gives 3.5, and an overdue target gives 0.
      float delaySeconds =
          Math.max(0, (savedActionTargetExecutionTimeMillis - com.zenrolio.foundation.d.a_2.a()) / 1000.0f);
      // isPaused is already false here, so the action goes to the execution context instead of
      // being saved again.
      schedulePendingAction(savedAction, delaySeconds);
      savedAction = null;
    }
  }

  /**
   * Only units created after this call use the new factory; the current container keeps its unit.
   */
  public void updateFactory(AdUnitFactory adUnitFactory) {
    this.adUnitFactory = adUnitFactory;
  }

  public static InterstitialAds getInstance() {
    return instance;
  }

  /**
   * Drops the singleton so the next initializeWithoutStart builds a fresh one.
   */
  @Deprecated
  public static void cleanForUnitTesting() {
    instance = null;
  }

  /**
   * Reads the current container, so loadAd must have run at least once.
   */
  public String getMediatedAdType() {
    return interstitialAdUnitContainer.getAdUnit().getMediatedAdName();
  }

  public void start() {
    loadAd();
  }

  /**
   * Zero selects the default; any other value, including a negative one, is kept as given.
   */
  public void setTimeoutSeconds(int timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds == 0 ? DEFAULT_TIMEOUT_SECONDS : timeoutSeconds;
  }

  public void setRetryDelaySeconds(int retryDelaySeconds) {
    this.retryDelaySeconds =
        retryDelaySeconds == 0 ? DEFAULT_RETRY_DELAY_SECONDS : retryDelaySeconds;
  }

  /**
   * Zero selects the default of 300; handleOnLoadInterstitial schedules expiry only when this is
   * above 0, so a negative value turns expiry off.
   */
  public void setExpireSeconds(int expireSeconds) {
    this.expireSeconds = expireSeconds == 0 ? DEFAULT_EXPIRE_SECONDS : expireSeconds;
  }

  public boolean isAdLoaded() {
    return adLoaded;
  }

  /**
   * Tries the current loaded ad first, then an expired one. A container that already has a
   * listener counts as being shown, and the new caller gets onError. With nothing to show, the
   * error message names the last request error, if any.
   */
  public void showAd(OnAdShowListener adShowListener) {
    if (adShowListener == null) {
      throw new NullPointerException("Listener cannot be null");
    }

    if (interstitialAdUnitContainer != null && interstitialAdUnitContainer.isAdLoaded()) {
      OnAdShowListener oldListener = interstitialAdUnitContainer.getAdShowListener();
      if (oldListener != null) {
        log.d("Another caller is attempting to show the same interstitial ad!");
        adShowListener.onError("Ad is already being shown",
            new AdInfo(interstitialAdUnitContainer));
      } else {
        usageLogger.a(
            "showAd(" + interstitialAdUnitContainer.getAdUnit().getMediatedAdName() + ")");
        interstitialAdUnitContainer.showAd(adShowListener);
      }
    } else if (expiredInterstitialAdUnitContainer != null) {
      OnAdShowListener oldListener = expiredInterstitialAdUnitContainer.getAdShowListener();
      if (oldListener != null) {
        log.d("Another caller is attempting to show the same (expired) interstitial ad!");
        adShowListener.onError("Ad is already being shown",
            new AdInfo(expiredInterstitialAdUnitContainer));
      } else {
        usageLogger.a("showAd (expired)");
        log.c("Showing expired interstitial ad (still loading new one)");
        expiredInterstitialAdUnitContainer.showAd(adShowListener);
      }
    } else {
      usageLogger.a("showAd (not loaded)");
      AdInfo adInfo;
      String message;

      if (lastAdRequestError != null) {
        // The name comes from the failed unit; the hash is 0 because no container is referenced.
        adInfo = new AdInfo(lastAdRequestError.getAdUnitName(), false, 0);
        String errorString = lastAdRequestError.getError().getMessage();
        message = "Ad is not loaded yet (" + errorString + ")";
      } else if (interstitialAdUnitContainer != null) {
        adInfo = new AdInfo(interstitialAdUnitContainer);
        message = "Ad is not loaded yet (no errors yet)";
      } else {
        adInfo = AdInfo.EmptyInfo;
        message = "Ad is not loaded yet (no errors yet)";
      }

      adShowListener.onError(message, adInfo);
    }
  }

  /**
   * Cancels the live action first, so at most one is scheduled. The delay is converted to whole
   * milliseconds, e.g. 1.5 becomes 1500. When paused, the target stored is the delay plus the
   * d.a_2.a() reading, and a second schedule while paused overwrites the first.
   */
  private void schedulePendingAction(final PendingAction action, float delaySeconds) {
    usageLogger.a("Schedule action " + (action == null ? "unknown" : action.getName()));
    cancelPendingAction();

    int delayMilliseconds = (int) (delaySeconds * 1000.0f);
    if (isPaused) {
      savedAction = action;
      savedActionTargetExecutionTimeMillis = delayMilliseconds + com.zenrolio.foundation.d.a_2.a();
    } else {
      pendingAction = action;
      executionContext.a(action, delayMilliseconds);
    }
  }

  /**
   * Withdraws only the action this class handed over; savedAction is untouched.
   */
  private void cancelPendingAction() {
    if (pendingAction != null) {
      usageLogger.a("Cancel action " + pendingAction.getName());
      executionContext.a(pendingAction);
      pendingAction = null;
    }
  }

  /**
   * While paused it retries in 1 second. Otherwise it discards the current container, detaching
   * its listener, builds a new unit and arms the load timeout before asking the unit to load. A
   * quick onLoad or onError then cancels the timeout instead of being overwritten by it.
   */
  private void loadAd() {
    usageLogger.a("loadAd");

    if (isPaused) {
      schedulePendingAction(startLoadingAdAction, 1.0f);
    } else {
      // An expired ad still counts as showable, so adLoaded stays true while its replacement
      // loads.
      adLoaded = (expiredInterstitialAdUnitContainer != null);
      cancelPendingAction();

      if (interstitialAdUnitContainer != null
          && interstitialAdUnitContainer.getAdShowListener() != null) {
        log.d("Attempting to load next interstitial while previous is being displayed!");
      }

      if (interstitialAdUnitContainer != null) {
        usageLogger.a("loadAd - interstitialAdUnit != null");
        interstitialAdUnitContainer.cancel();
        interstitialAdUnitContainer = null;
      }

      createAdUnit();

      float timeoutSeconds = InterstitialAds.this.timeoutSeconds;
      schedulePendingAction(loadTimeoutAction, timeoutSeconds);

      loadAdRequestTime = com.zenrolio.foundation.d.a_2.a();
      interstitialAdUnitContainer.loadAd();
    }
  }

  /**
   * If the expired slot is being shown, the current ad is not kept: loadAd cancels it. Otherwise
   * it is marked expired and moved to the expired slot. A new load starts in both cases.
   */
  private void expireAd() {
    if (expiredInterstitialAdUnitContainer != null
        && expiredInterstitialAdUnitContainer.getAdShowListener() != null) {
      log.c("Currently loaded ad expired while displaying previous expired ad... discarding it.");
    } else {
      usageLogger.a("expireAd");
      interstitialAdUnitContainer.setExpired();
      expiredInterstitialAdUnitContainer = interstitialAdUnitContainer;
      interstitialAdUnitContainer = null;
    }
    loadAd();
  }

  private void createAdUnit() {
    interstitialAdUnitContainer = new InterstitialAdUnitContainer(adUnitFactory.create());
  }

  /**
   * Clears currentShownAd if this unit was it, and sends the error to the listener of a caller
   * that is showing it, then detaches that listener. A reload is scheduled after retryDelaySeconds
   * (15 by default), and the error is recorded for showAd.
   */
  private void handleOnErrorInterstitial(InterstitialAdUnitContainer interstitialAdUnitContainer,
      final InterstitialAdUnitListener.Error error) {

    if (currentShownAd == interstitialAdUnitContainer) {
      currentShownAd = null;
    }

    usageLogger.a("handleOnErrorInterstitial: " + error.getMessage());
    cancelPendingAction();
    String adUnitName = interstitialAdUnitContainer.getAdUnit().getMediatedAdName();

    OnAdShowListener listener = interstitialAdUnitContainer.getAdShowListener();
    if (listener != null) {
      AdInfo adInfo = new AdInfo(interstitialAdUnitContainer);
      listener.onError(error.getMessage(), adInfo);

      interstitialAdUnitContainer.resetShowListener();
    } else {
      int adHash = interstitialAdUnitContainer.getAdUnit().hashCode();
      log.b("Error in interstitial '%s' (%08X)", adUnitName, adHash);
    }

    schedulePendingAction(startLoadingAdAction, retryDelaySeconds);

    boolean adThrottled = false;
    if (error == InterstitialAdUnitListener.Error.NO_FILL) {
      long timeSinceStart = com.zenrolio.foundation.d.a_2.a() - loadAdRequestTime;
      adThrottled = (timeSinceStart < THROTTLING_THRESHOLD_MS);
    }

    lastAdRequestError = new DetailedError(adUnitName, adThrottled
        ? InterstitialAdUnitListener.Error.AD_THROTTLED
        : error);
  }

  /**
   * Cancels the load timeout and, unless the expired ad is on screen, discards it because a fresh
   * ad replaces it; then expiry is armed after expireSeconds.
   */
  private void handleOnLoadInterstitial(
      InterstitialAdUnitContainer interstitialAdUnitContainer) {
    usageLogger.a("handleOnLoadInterstitial");

    cancelPendingAction();

    if (expiredInterstitialAdUnitContainer != null
        && expiredInterstitialAdUnitContainer.getAdShowListener() != null) {
      log.c("Received new ad while displaying expired interstitial.");
    } else {
      clearExpiredInterstitial();
    }

    if (expireSeconds > 0) {
      schedulePendingAction(expireCurrentAdAction, expireSeconds);
    }

    adLoaded = true;
    lastAdRequestError = null;
  }

  /**
   * After the dismiss callback: if no expired ad was held, a new load is scheduled in 1 second.
   * Otherwise the current slot already holds the unit that expireAd's loadAd created, so the
   * expired ad is cleared and adLoaded follows that unit.
   */
  private void handleOnDismissInterstitial(
      InterstitialAdUnitContainer interstitialAdUnitContainer) {
    currentShownAd = null;
    usageLogger.a("handleOnDismissInterstitial");

    adLoaded = false;

    OnAdShowListener listener = interstitialAdUnitContainer.getAdShowListener();
    if (listener == null) {
      log.d("Ad being dismissed with no listener attached");
    } else {
      AdInfo adInfo = new AdInfo(interstitialAdUnitContainer);
      listener.onDismiss(adInfo);

      // Clear reference to the listener.
      interstitialAdUnitContainer.resetShowListener();
    }

    if (expiredInterstitialAdUnitContainer == null) {
      usageLogger.a("schedule startLoadingAdAction");
      schedulePendingAction(startLoadingAdAction, 1.0f);
    } else {
      clearExpiredInterstitial();
      adLoaded =
          InterstitialAds.this.interstitialAdUnitContainer != null
              && InterstitialAds.this.interstitialAdUnitContainer.isAdLoaded();
    }
  }

  /**
   * Cancels whatever action is pending, such as the expiry armed on load, so it cannot fire while
   * the ad is on screen.
   */
  private void handleOnDisplayInterstitial(
      InterstitialAdUnitContainer interstitialAdUnitContainer) {
    usageLogger.a("handleOnDisplayInterstitial");
    cancelPendingAction();

    OnAdShowListener fullScreenAdListener = interstitialAdUnitContainer.getAdShowListener();
    if (fullScreenAdListener == null) {
      log.d("Ad being displayed with no listener attached");
    } else {
      AdInfo adInfo = new AdInfo(interstitialAdUnitContainer);
      fullScreenAdListener.onDisplay(adInfo);
    }
  }

  private void clearExpiredInterstitial() {
    if (expiredInterstitialAdUnitContainer != null) {
      usageLogger.a("clearExpiredInterstitial");
      expiredInterstitialAdUnitContainer.cancel();
      expiredInterstitialAdUnitContainer = null;
    }
  }

  /**
   * False for null or for a container with no load time yet (0). Otherwise true once the whole
   * seconds since load exceed 43200, e.g. 43200999 ms gives 43200 and is not yet expired.
   */
  private static boolean isContainerExpired(
      InterstitialAdUnitContainer interstitialAdUnitContainer) {
    if (interstitialAdUnitContainer == null) {
      return false;
    }

    long loadedTime = interstitialAdUnitContainer.getAdLoadedTime();
    if (loadedTime <= 0) {
      return false;
    }

    long expiredSinceMilliseconds = com.zenrolio.foundation.d.a_2.a() - loadedTime;
    return expiredSinceMilliseconds / 1000 > DEFAULT_BACKGROUND_EXPIRE_SECONDS;
  }

  /**
   * Gives each scheduled action a name, so scheduling and cancelling can be logged.
   */
  private abstract static class PendingAction extends com.zenrolio.foundation.e.a_2 {
    private final String actionName;

    PendingAction(String actionName) {
      this.actionName = actionName;
    }

    public String getName() {
      return actionName;
    }
  }

  /**
   * Snapshot for show listeners holding a unit's mediated name, its expired flag and the unit's
   * hash; hashCode returns that hash so log lines can be matched to a unit.
   */
  public static class AdInfo {
    /**
     * Used when showAd fails before any container exists.
     */
    public static final AdInfo EmptyInfo = new AdInfo();

    private final String name;
    private final boolean expired;
    private final int hash;

    private AdInfo() {
      this("Not set", false, 0);
    }

    public AdInfo(InterstitialAdUnitContainer interstitialAdUnitContainer) {
      this(interstitialAdUnitContainer.getAdUnit().getMediatedAdName(),
          interstitialAdUnitContainer.isExpired(),
          interstitialAdUnitContainer.getAdUnit().hashCode());
    }

    public AdInfo(String name, boolean expired, int hash) {
      this.name = name;
      this.expired = expired;
      this.hash = hash;
    }

    public String getName() {
      return name;
    }

    public boolean isExpired() {
      return expired;
    }

    @Override
    public String toString() {
      return "AdInfo{" +
          "name='" + name + '\'' +
          ", expired=" + expired +
          '}';
    }

    @Override
    public int hashCode() {
      return hash;
    }
  }

  private class DetailedError {
    private final String adUnitName;
    private final InterstitialAdUnitListener.Error error;

    public DetailedError(String adUnitName, InterstitialAdUnitListener.Error error) {
      this.adUnitName = adUnitName;
      this.error = error;
    }

    public String getAdUnitName() {
      return adUnitName;
    }

    public InterstitialAdUnitListener.Error getError() {
      return error;
    }
  }

  /**
   * Wraps one ad unit and registers a listener that forwards its callbacks to the outer handlers.
   * onDisplay is dropped after a DISPLAY_TIMEOUT error, and onDismiss is forwarded at most once
   * and never after onError.
   */
  private class InterstitialAdUnitContainer {
    private final BaseInterstitialAdUnit interstitialAdUnit;
    private OnAdShowListener adShowListener;
    private long adLoadedTime;
    private boolean expired;

    public InterstitialAdUnitContainer(BaseInterstitialAdUnit interstitialAdUnit) {
      this.interstitialAdUnit = interstitialAdUnit;
      this.interstitialAdUnit.setListener(new InterstitialAdUnitListener() {
        private boolean timeoutError;
        private boolean onDismissHandled;
        private boolean onErrorHandled;

        @Override
        public void onDisplay() {
          if (timeoutError) {
            log.d("onDisplay is called after \"Display timeout\" error for "
                + interstitialAdUnit.getName());
          } else {
            InterstitialAds.this.handleOnDisplayInterstitial(InterstitialAdUnitContainer.this);
          }
        }

        @Override
        public void onDismiss() {
          if (onDismissHandled) {
            log.d(
                "onDismiss called more than once for " + interstitialAdUnit.getName());
          } else {
            onDismissHandled = true;
            if (onErrorHandled) {
              log.d("onDismiss called after onError for " + interstitialAdUnit.getName());
            } else {
              InterstitialAds.this.handleOnDismissInterstitial(InterstitialAdUnitContainer.this);
            }
          }
        }

        @Override
        public void onLoad() {
          // Stored before handling, so isContainerExpired can measure age from this load.
          adLoadedTime = com.zenrolio.foundation.d.a_2.a();
          InterstitialAds.this.handleOnLoadInterstitial(InterstitialAdUnitContainer.this);
        }

        @Override
        public void onError(Error error) {
          onErrorHandled = true;
          if (error == Error.DISPLAY_TIMEOUT) {
            timeoutError = true;
          }
          InterstitialAds.this.handleOnErrorInterstitial(InterstitialAdUnitContainer.this, error);
        }
      });
    }

    public BaseInterstitialAdUnit getAdUnit() {
      return interstitialAdUnit;
    }

    public boolean isAdLoaded() {
      return interstitialAdUnit.isAdLoaded();
    }

    public OnAdShowListener getAdShowListener() {
      return adShowListener;
    }

    /**
     * Records itself as currentShownAd and the caller's listener before asking the unit to show,
     * so callbacks arriving during showAd find both set.
     */
    public void showAd(OnAdShowListener adShowListener) {
      currentShownAd = this;

      this.adShowListener = adShowListener;
      interstitialAdUnit.showAd();
    }

    /**
     * Detaches the listener first, so the cancelled unit can no longer reach the handlers.
     */
    public void cancel() {
      interstitialAdUnit.setListener(null);
      interstitialAdUnit.cancel();
    }

    public void resetShowListener() {
      adShowListener = null;
    }

    public void loadAd() {
      interstitialAdUnit.loadAd();
    }

    public long getAdLoadedTime() {
      return adLoadedTime;
    }

    public void setExpired() {
      expired = true;
    }

    public boolean isExpired() {
      return expired;
    }
  }

  public interface OnAdShowListener {
    void onDisplay(AdInfo adInfo);

    void onError(String message, AdInfo adInfo);

    void onDismiss(AdInfo adInfo);
  }

  /**
   * Called on every loadAd to build a fresh unit.
   */
  public interface AdUnitFactory {
    BaseInterstitialAdUnit create();
  }
}
