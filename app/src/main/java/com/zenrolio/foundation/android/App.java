/*
 * Publishes the running Application through a static field and keeps one UsageTracker that counts
 * a launch each time onCreate runs. ConsentStorage and RatingConditions reach preferences through
 * getInstance, so they need onCreate to have run first.
 */
package com.zenrolio.foundation.android;

import android.app.Application;

import com.zenrolio.foundation.android.services.usage.UsageTracker;
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfig;
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfigProvider;

/**
 * The library's Application: each start of the app counts as a launch; feedback goes to the app's
 * address.
 */
public class App extends Application implements FeedbackConfigProvider {

    private static App instance;
    private UsageTracker usageTracker;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate, before the tracker is built, so getInstance no longer
        // returns null from here on.
        instance = this;
        usageTracker = new UsageTracker(this);
        usageTracker.countLaunch();
    }

    public UsageTracker getUsageTracker() {
        return usageTracker;
    }

    @Override
    public FeedbackConfig getFeedbackConfig() {
        // Built anew on each call, with the string resource aR as the address and every other
        // FeedbackConfig field left at its default.
        return new FeedbackConfig(getString(R.string.aR));
    }
}
