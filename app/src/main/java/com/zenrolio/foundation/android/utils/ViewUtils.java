/*
 * Defers an action until a view has been laid out, using a global layout listener that removes
 * itself.
 */
package com.zenrolio.foundation.android.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Runs the action once, after the view's next layout.
     */
    public static void runOnLayout(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener before running the action keeps the action to one run,
                // although global layouts keep firing.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }
}
