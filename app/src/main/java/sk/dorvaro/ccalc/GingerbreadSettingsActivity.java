package sk.dorvaro.ccalc;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toolbar;
import android.view.View;


import sk.dorvaro.ccalc.util.Analytics;
import sk.dorvaro.ccalc.util.AnalyticsCategory;
import sk.dorvaro.ccalc.util.PreferenceWriter;
import sk.dorvaro.ccalc.util.SettingsReader;
import sk.dorvaro.ccalc.util.ThemeHelper;
import sk.dorvaro.ccalcpluss.R;

/**
 * Settings screen built on the framework PreferenceActivity with a support Toolbar from the
 * layout, themed through ThemeHelper.
 */
public class GingerbreadSettingsActivity extends PreferenceActivity {

    /**
     * Change listener for preferences. The listener updates summary with the new value and hands the change
     * over to PreferenceWriter.
     */
    private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            // update summary for keyboard weight
            if ("keyboard_weight".equals(preference.getKey())) {
                preference.setSummary(newValue.toString() + getString(R.string.percentage));
            // update summary for list of designs
            } else if ("design".equals(key)) {
                preference.setSummary(newValue + " (" + getString(R.string.restart) + ")");
            // update summary for list of currencies on screen
            } else if ("currencies_on_screen".equals(key)) {
                preference.setSummary("" + newValue);
            }
            // Every change is persisted through PreferenceWriter, including keys whose summary is
            // left unchanged.
            PreferenceWriter.writePreference(key, newValue);
            // Returning true lets the preference store the new value too; false would reject the
            // change.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper th = ThemeHelper.forContext(this);
        // The theme is set before setContentView so the layout inflates with the selected design's
        // styles.
        setTheme(th.themeResource);
        setContentView(R.layout.activity_settings);
        // set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // create preferences from XML resource
        addPreferencesFromResource(R.xml.preferences);
        // style the list
        getListView().setBackgroundResource(th.listBackground);
        // A zero cache color hint keeps the list from drawing a solid color over the themed
        // background while scrolling.
        getListView().setCacheColorHint(0);
        // style the toolbar
        toolbar.setBackgroundResource(th.toolbarBackground);
        Analytics.trackEvent(AnalyticsCategory.DISPLAY, "Settings", "");
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.startSession(this);
        Analytics.trackEvent(AnalyticsCategory.DISPLAY, "Preferences", "");
        // restore summary for list of currencies on screen
        Preference preference = findPreference("currencies_on_screen");
        // Summaries are refreshed on every start so they match stored values after returning to
        // the screen.
        preference.setSummary("" + SettingsReader.readCurrenciesOnScreen(this));
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        // restore summary for list of designs
        preference = findPreference("design");
        preference.setSummary(SettingsReader.readDesign(this));
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        // restore summary for "keyboard weight"
        preference = findPreference("keyboard_weight");
        preference.setSummary(SettingsReader.readKeyboardWeight(this) + getString(R.string.percentage));
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        // set OnPreferenceChangeListener for rest of preferences
        for (String preferenceKey : PreferenceWriter.preferenceKeys) {
            findPreference(preferenceKey).setOnPreferenceChangeListener(preferenceChangeListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the analytics session opened in onStart, keeping start and stop paired.
        Analytics.stopSession(this);
    }
}
