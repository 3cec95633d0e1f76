/*
 * Reads the app's display label from its application info through the package manager.
 */
package utils;

import android.content.Context;

public final class AppLabels {

    private AppLabels() {
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
