/*
 * Seeds the default shared preferences and builds GingerbreadSettingsActivity. It checks that the
 * toolbar has a navigation icon and that the summaries show the stored values. It then feeds new
 * values straight to two preferences' change listeners and checks that they are stored.
 */
package sk.dorvaro.ccalc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.dorvaro.ccalcpluss.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GingerbreadSettingsActivityTest {

    @Test
    public void showsTheStoredValuesAndStoresChanges() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the values are in place before setup reads them.
        prefs.edit().putString("currencies_on_screen", "3").putString("design", "Dark")
                .putString("keyboard_weight", "60").commit();
        GingerbreadSettingsActivity activity = Robolectric.buildActivity(GingerbreadSettingsActivity.class,
                new Intent(context, GingerbreadSettingsActivity.class)).setup().get();

        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertEquals("3", activity.findPreference("currencies_on_screen").getSummary());
        assertEquals("Dark", activity.findPreference("design").getSummary());
        // The stored 60 is shown with a percent sign appended.
        assertEquals("60%", activity.findPreference("keyboard_weight").getSummary());

        // callChangeListener is protected: call the listener as it does
        Preference design = activity.findPreference("design");
        // Only the listener runs here, with no preference setter after it, so the stored Light and
        // the stored false must come from the listeners themselves; the design summary also gains
        // the restart note.
        assertTrue(design.getOnPreferenceChangeListener().onPreferenceChange(design, "Light"));
        assertEquals("Light (restart to apply)", design.getSummary());
        assertEquals("Light", prefs.getString("design", null));
        Preference vibrate = activity.findPreference("vibrate");
        assertTrue(vibrate.getOnPreferenceChangeListener().onPreferenceChange(vibrate, false));
        assertFalse(prefs.getBoolean("vibrate", true));
    }
}
