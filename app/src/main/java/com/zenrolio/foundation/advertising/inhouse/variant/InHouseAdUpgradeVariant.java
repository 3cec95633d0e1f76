/*
 * Builds an in-house upgrade banner styled from the promoted app's e fields. Only the upgrade
 * button carries the click listener. onClick forwards to the optional configuration object before
 * logging. onShow sets a single shown flag in the settings.
 */
package com.zenrolio.foundation.advertising.inhouse.variant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolio.foundation.advertising.inhouse.InHouseSettings;
import com.zenrolio.foundation.advertising.inhouse.R;
import com.zenrolio.foundation.android.g.d.e.a_2;
import com.zenrolio.foundation.android.n.b_2;
import com.zenrolio.foundation.android.n.g_2;

public class InHouseAdUpgradeVariant extends InHouseAdVariant
{
  /**
   * May be null; onClick checks for null before calling it.
   */
  private final a_2 inHouseConfiguration;

  public InHouseAdUpgradeVariant(Context context, c.a.b.c.a_2 appToPromote, InHouseSettings inHouseSettings, a_2 inHouseConfiguration)
  {
    super(context, appToPromote, inHouseSettings);

    this.inHouseConfiguration = inHouseConfiguration;
  }

  public View createView(ViewGroup adContainerView, View.OnClickListener onClickListener)
  {
    View view = LayoutInflater.from(this.context).inflate(R.layout.in_house_upgrade_layout, adContainerView, false);

    view.setBackgroundResource(this.appToPromote.e.c);
    ((ImageView)view.findViewById(R.id.in_house_app_icon)).setImageResource(this.appToPromote.e.a);

    final TextView upgradeTextView = (TextView)view.findViewById(R.id.in_house_app_upgrade_text);
    // The text and the button share the colour resource e.b, while the banner and button
    // backgrounds come from e.c and e.d.
    upgradeTextView.setTextColor(this.context.getResources().getColor(this.appToPromote.e.b));

    TextView upgradeButton = (TextView)view.findViewById(R.id.in_house_upgrade_button);
    // Only the button gets the listener, so taps elsewhere on the banner are not treated as
    // clicks.
    upgradeButton.setOnClickListener(onClickListener);
    upgradeButton.setTextColor(this.context.getResources().getColor(this.appToPromote.e.b));
    upgradeButton.setBackgroundResource(this.appToPromote.e.d);

    g_2.a(adContainerView, new Runnable()
    {
      public void run() {
        b_2.a(upgradeTextView, b_2.a_2.h);
      }
    });
    return view;
  }

  public void onClick(int index)
  {
    // With a null configuration, the click is still logged but nothing else happens.
    if (this.inHouseConfiguration != null) {
      this.inHouseConfiguration.a();
    }
    logClickEvent(index);
  }

  public void onShow(int index)
  {
    // A single boolean rather than a per-app record, so any upgrade banner shown sets the same
    // value.
    this.inHouseSettings.setUpgradeBannerWasShown(true);
    logDisplayEvent(index);
  }
}
