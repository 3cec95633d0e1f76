package com.zenrolio.foundation.android.services.usage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's launches, kept across starts.
 */
public class UsageTracker {

    private final SharedPreferences prefs;

    public UsageTracker(Context context) {
        prefs = context.getSharedPreferences("usage", Context.MODE_PRIVATE);
    }

    public void countLaunch() {
        // Reads the stored count and writes it plus one. apply updates memory at once and disk
        // later.
        prefs.edit().putInt("launches", getLaunchCount() + 1).apply();
    }

    public int getLaunchCount() {
        // Zero until the first launch is counted.
        return prefs.getInt("launches", 0);
    }

    /**
     * Usage is not the user's while a test monkey drives the app.
     */
    public boolean isSuppressed() {
        return ActivityManager.isUserAMonkey();
    }
}
