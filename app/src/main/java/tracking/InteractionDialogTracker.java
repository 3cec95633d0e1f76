package tracking;

import com.zenrolio.foundation.android.services.ServiceLocator;

import java.util.Map;

/**
 * Reports the user's answer to an interaction dialog to the usage logger, under the name and with
 * the parameters that the dialog's config gives; a dialog without a name is not reported.
 */
public final class InteractionDialogTracker {

    /**
     * Null until configure is called, and a null name means onInteraction logs nothing.
     */
    private String name;
    private Map<String, String> params;

    public void configure(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public void onInteraction() {
        // The params go to the logger as configured, even when null.
        if (name != null) {
            ServiceLocator.getInstance().getUsageLogger().logEvent(name, params);
        }
    }
}
