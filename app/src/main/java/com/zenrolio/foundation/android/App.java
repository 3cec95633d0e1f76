package com.zenrolio.foundation.android;

import android.app.Application;

import com.zenrolio.foundation.android.services.usage.UsageTracker;

/**
 * The library's Application: each start of the app counts as a launch.
 */
public class App extends Application {

    private static App instance;
    private UsageTracker usageTracker;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        usageTracker = new UsageTracker(this);
        usageTracker.countLaunch();
    }

    public UsageTracker getUsageTracker() {
        return usageTracker;
    }
}
