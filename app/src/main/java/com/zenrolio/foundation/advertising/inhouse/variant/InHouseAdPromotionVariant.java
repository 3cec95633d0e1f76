/*
 * Builds and drives an in-house banner that promotes another app. createView inflates the banner
 * layout and styles it from the promoted app's d fields. onShow records that app as promoted in
 * the shared settings, then logs a display. onClick opens a market link for the app, then logs a
 * click. The context, the promoted app and the settings come from the base class.
 */
package com.zenrolio.foundation.advertising.inhouse.variant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.a.b.c.a_2;

import com.zenrolio.foundation.advertising.inhouse.InHouseSettings;
import com.zenrolio.foundation.advertising.inhouse.R;
import com.zenrolio.foundation.android.f_2;
import com.zenrolio.foundation.android.n.b_2;
import com.zenrolio.foundation.android.n.d_2;
import com.zenrolio.foundation.android.n.g_2;

public class InHouseAdPromotionVariant extends InHouseAdVariant
{
  public InHouseAdPromotionVariant(Context context, a_2 appToPromote, InHouseSettings inHouseSettings)
  {
    super(context, appToPromote, inHouseSettings);
  }

  public View createView(ViewGroup adContainerView, View.OnClickListener onClickListener)
  {
    // Inflated with attachToRoot false, so the caller decides when to add the view; the container
    // is passed only so its layout parameters apply.
    View view = LayoutInflater.from(this.context).inflate(R.layout.in_house_banner_layout, adContainerView, false);

    ((ImageView)view.findViewById(R.id.in_house_background)).setImageDrawable(new ColorDrawable(this.context.getResources().getColor(this.appToPromote.d.c)));
    ((ImageView)view.findViewById(R.id.in_house_left_image)).setImageResource(this.appToPromote.d.b);

    // Declared final because the Runnable below reads it after createView has returned.
    final TextView appName = (TextView)view.findViewById(R.id.in_house_app_name);
    appName.setText(this.appToPromote.c_4);
    appName.setTextColor(this.context.getResources().getColor(this.appToPromote.d.d));

    if (this.appToPromote.d.a) {
      // Shadow radius is 4dp converted to pixels (4 at density 1.0, 12 at 3.0), opaque black,
      // centred with no offset.
      appName.setShadowLayer(4.0F * this.context.getResources().getDisplayMetrics().density, 0.0F, 0.0F, Color.BLACK);
    }
    TextView installButton = (TextView)view.findViewById(R.id.in_house_install_view);
    installButton.setTextColor(this.context.getResources().getColor(this.appToPromote.d.e));

    g_2.a(adContainerView, new Runnable() {
      public void run() {
        b_2.a(appName, b_2.a_2.g);
        appName.setSingleLine();
      }
    });
    // The listener goes on the whole banner, so a tap anywhere on it counts as a click.
    view.setOnClickListener(onClickListener);
    return view;
  }

  public void onClick(int index)
  {
    String referrer = d_2.b(this.context);
    // The intent combines the promoted app's b value, the referrer from d_2.b and the fixed label
    // "InHouseAds".
    Intent marketLinkIntent = new com.zenrolio.foundation.android.i.c.a_2(this.context, this.appToPromote.b, referrer, "InHouseAds");
    f_2.b().a();
    // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity; without it
    // startActivity throws.
    marketLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    this.context.startActivity(marketLinkIntent);
    // Logged only after startActivity returns, so an exception from starting the activity skips
    // the click event.
    logClickEvent(index);
  }

  public void onShow(int index)
  {
    // Stores the promoted app itself, unlike the upgrade variant, which sets one shared flag.
    this.inHouseSettings.setAppWasPromoted(this.appToPromote);
    logDisplayEvent(index);
  }
}
