package com.zenrolio.foundation.android.userinteraction;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen whose content is a popup under an empty space, both in one vertical LinearLayout: the
 * subclass sets the layout, gives the weights of both in updateLayoutWeights and takes the clicks
 * of the views it registers.
 */
public abstract class PopupActivity extends Activity implements View.OnClickListener {

    protected LinearLayout popupContent;
    /**
     * Empty until registerViews is called, so onPopupLaidOut announces nothing before then.
     */
    private int[] textIds = {};

    protected abstract void updateLayoutWeights();

    /**
     * The clicks of clickIds go to onClick; textIds are the popup's texts.
     */
    protected void registerViews(int[] clickIds, int[] textIds) {
        for (int id : clickIds) {
            // Each id must exist in the current layout, or findViewById returns null and this
            // throws.
            findViewById(id).setOnClickListener(this);
        }
        this.textIds = textIds;
    }

    /**
     * Once the popup is shown at its size, its texts are read out to accessibility services, as
     * a dialog's are.
     */
    protected void onPopupLaidOut() {
        for (int id : textIds) {
            // popupContent must already be set by the subclass when this runs.
            popupContent.announceForAccessibility(((TextView) findViewById(id)).getText());
        }
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Full width, and the share of the height that the integer resource gives as weight.
     */
    protected LinearLayout.LayoutParams createLayoutParams(int weightResId) {
        // A height of 0 lets the weight alone set the height. For example, weights 1 and 3 give
        // the popup three quarters.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, getResources().getInteger(weightResId));
    }
}
