/*
 * Abstract base for in-house banner variants. It keeps the context, the app being promoted and the
 * shared settings for subclasses, and declares the createView, onShow and onClick hooks. It also
 * supplies helpers that log click and display analytics.
 */
package com.zenrolio.foundation.advertising.inhouse.variant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import c.a.b.a.k;
import c.a.b.c.a_2;
import c.a.b.i.b_2;

import com.zenrolio.foundation.advertising.inhouse.InHouseAnalyticsEvent;
import com.zenrolio.foundation.advertising.inhouse.InHouseSettings;

public abstract class InHouseAdVariant
{
  protected final Context context;
  protected final a_2 appToPromote;
  protected final InHouseSettings inHouseSettings;

  public InHouseAdVariant(Context context, a_2 appToPromote, InHouseSettings inHouseSettings)
  {
    this.context = context;
    this.appToPromote = appToPromote;
    this.inHouseSettings = inHouseSettings;
  }

  public abstract View createView(ViewGroup adContainerView, View.OnClickListener onClickListener);

  public abstract void onShow(int index);

  public abstract void onClick(int index);

  /**
   * Both log helpers tag the event as BANNER for the promoted app's b value. They pass through, as
   * the id, the index that onClick or onShow received.
   */
  protected void logClickEvent(int id)
  {
    // Looked up on every call rather than held in a field.
    k analytics = b_2.d().b();
    analytics.a(InHouseAnalyticsEvent.createClickedEvent(InHouseAnalyticsEvent.AdType.BANNER, this.appToPromote.b, id));
  }

  protected void logDisplayEvent(int id)
  {
    k analytics = b_2.d().b();
    analytics.a(InHouseAnalyticsEvent.createDisplayedEvent(InHouseAnalyticsEvent.AdType.BANNER, this.appToPromote.b, id));
  }
}
