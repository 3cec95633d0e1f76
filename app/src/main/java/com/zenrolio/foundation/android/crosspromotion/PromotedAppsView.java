/*
 * Builds a cross-promotion panel. At construction it inflates a layout into itself, wires the
 * share and more-apps controls to tracked events, and fills a grid with apps from the given
 * source.
 */
package com.zenrolio.foundation.android.crosspromotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrolio.foundation.analytics.EventTracker;
import com.zenrolio.foundation.android.resources.R;
import com.zenrolio.foundation.android.userinteraction.utils.IntentUtils;
import com.zenrolio.foundation.android.utils.PackageInfoUtils;

import java.util.List;

public class PromotedAppsView extends FrameLayout {
  private final EventTracker tracker;

  public PromotedAppsView(final EventTracker tracker, Context context, PromotedAppsSource source, final String moreAppsUrl, String placement) {
    super(context);
    this.tracker = tracker;
    setupView(source, moreAppsUrl, placement);
  }

  private void setupView(PromotedAppsSource source, final String moreAppsUrl, String placement) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // Passing attachToRoot true makes the layout's children children of this view, which the
    // findViewById calls below rely on.
    inflater.inflate(R.layout.cross_promotion_layout, this, true);

    View shareAppButton = findViewById(R.id.share_app_button);
    shareAppButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        tracker.trackEvent(PromotionEvent.SHARE_APP_CLICK);

        // share app
        String playStoreApiBase = "https://play.google.com/store/apps/details?id=";
        // The shared link is the Play Store details URL with this app's package name appended as
        // the id parameter.
        String link = playStoreApiBase + PackageInfoUtils.getPackageName(PromotedAppsView.this.getContext());
        IntentUtils.shareText(PromotedAppsView.this.getContext(), link, (CharSequence)null);
      }
    });

    // The more-apps button and the logo share one listener, so either click records
    // MORE_APPS_CLICK and opens moreAppsUrl.
    OnClickListener moreAppsButtonClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        tracker.trackEvent(PromotionEvent.MORE_APPS_CLICK);
        IntentUtils.openUrl(getContext(), moreAppsUrl);
      }
    };

    findViewById(R.id.more_apps_button).setOnClickListener(moreAppsButtonClickListener);
    findViewById(R.id.logo).setOnClickListener(moreAppsButtonClickListener);

    // The app list is read from the source once, here at construction, and handed with the
    // placement to the grid's adapter.
    List<PromotedApp> apps = source.getPromotedApps();
    ExpandableHeightGridView grid = (ExpandableHeightGridView)findViewById(R.id.apps_grid);
    grid.setAdapter(new PromotedAppsAdapter(getContext(), apps, placement));
    grid.setExpanded(true);
  }
}
