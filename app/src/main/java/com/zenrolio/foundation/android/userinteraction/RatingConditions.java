/*
 * Each markShown raises the shown count and stamps the current time in the "rating" preferences.
 * isCompleted and isPostponed read those two values back.
 */
package com.zenrolio.foundation.android.userinteraction;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrolio.foundation.android.App;

import java.util.concurrent.TimeUnit;

/**
 * The rating popup is shown at most three times, at least a week apart; kept across starts.
 */
public class RatingConditions {

    private static final int MAX_SHOWN = 3;
    private static final long PAUSE = TimeUnit.DAYS.toMillis(7);

    private final SharedPreferences prefs = App.getInstance().getSharedPreferences("rating", Context.MODE_PRIVATE);

    public void markShown() {
        prefs.edit().putInt("shown", prefs.getInt("shown", 0) + 1).putLong("shown_at", System.currentTimeMillis()).apply();
    }

    public boolean isCompleted() {
        return prefs.getInt("shown", 0) >= MAX_SHOWN;
    }

    public boolean isPostponed() {
        // With no stamp yet, the stored time is 0, so the whole clock value is compared and this
        // is false. For example, a popup shown 3 days ago gives 3 days, which is under 7, so it is
        // postponed.
        return System.currentTimeMillis() - prefs.getLong("shown_at", 0) < PAUSE;
    }
}
