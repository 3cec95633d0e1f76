package sk.dorvaro.ccalc.util;

import android.content.Context;

import sk.dorvaro.ccalcpluss.R;

/**
 * The theme and backgrounds of the stored design. Both designs have a dark toolbar, for its white
 * title.
 */
public class ThemeHelper {
    /**
     * Each field holds a resource id; a fresh instance has them all 0.
     */
    public int themeResource;
    public int listBackground;
    public int toolbarBackground;

    /**
     * Any design other than "Dark", including null, gets the light theme and the app's own list
     * and toolbar backgrounds.
     */
    public static ThemeHelper forContext(Context context) {
        ThemeHelper th = new ThemeHelper();
        if ("Dark".equals(SettingsReader.readDesign(context))) {
            th.themeResource = android.R.style.Theme_Material_NoActionBar;
            th.listBackground = android.R.color.background_dark;
            th.toolbarBackground = android.R.color.black;
        } else {
            th.themeResource = android.R.style.Theme_Material_Light_NoActionBar;
            th.listBackground = R.drawable.background;
            th.toolbarBackground = R.color.currency_name;
        }
        return th;
    }
}
