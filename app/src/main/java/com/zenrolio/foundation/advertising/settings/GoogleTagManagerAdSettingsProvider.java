/*
 * Serves ad settings from a tag manager container that loads asynchronously. Construction starts
 * the load, and requests made before it finishes are queued. The success callback stores the
 * loaded values and answers every queued request in arrival order; later requests are answered at
 * once. Each answer goes through ConfigItem, which picks the lookup by the requested type and logs
 * failures instead of throwing them.
 */
package com.zenrolio.foundation.advertising.settings;

import android.content.Context;

import c.a.b.e.c.d_2;
import c.a.b.e.c.f_2;

import com.zenrolio.foundation.android.g.a_2;
import com.zenrolio.foundation.android.k.b_2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class GoogleTagManagerAdSettingsProvider
  implements a_2
{
  private static final String DEFAULT_AD_SETTINGS_CONTAINER_NAME = "GTM-XXXXXXX";
  /**
   * Assigned in the static block below from a raw resource bundled with the app.
   */
  private static final int DEFAULT_AD_SETTINGS_CONTAINER_RES_ID;
  private static final d_2 log = f_2.a("GoogleTagManagerAdSettingsProvider");
  private final com.zenrolio.foundation.android.i.d_2 androidMarketVariant;
  private final Context context;
  private b_2 configValuesProvider;
  /**
   * Only the success callback sets this, so if the load never succeeds, requests stay queued and
   * their callbacks are never called.
   */
  private boolean loaded;
  /**
   * LinkedList iterates in insertion order, so queued requests are answered first in, first out.
   */
  private Queue<ConfigItem> configItems = new LinkedList();
  private final String containerId;
  private final int defaultContainerResId;

  public GoogleTagManagerAdSettingsProvider(Context context, com.zenrolio.foundation.android.i.d_2 androidMarketVariant)
  {
    // Uses the default container id together with the bundled default container resource.
    this(context, DEFAULT_AD_SETTINGS_CONTAINER_NAME, DEFAULT_AD_SETTINGS_CONTAINER_RES_ID, androidMarketVariant);
  }

  public GoogleTagManagerAdSettingsProvider(Context context, String containerId, int defaultContainerResId, com.zenrolio.foundation.android.i.d_2 androidMarketVariant)
  {
    this.context = context;
    this.containerId = containerId;
    this.defaultContainerResId = defaultContainerResId;
    this.androidMarketVariant = androidMarketVariant;
    // The load begins inside the constructor, so success may arrive before any loadValue call, in
    // which case nothing is ever queued.
    initialize();
  }

  private void initialize() {
    com.zenrolio.foundation.android.k.e.a_2 loader = new com.zenrolio.foundation.android.k.e.a_2(this.context, this.androidMarketVariant, this.containerId, this.defaultContainerResId);
    loader.b(new com.zenrolio.foundation.android.k.d_2.b_2() {
      public void onLoadSuccessful(b_2 values) {
        GoogleTagManagerAdSettingsProvider.this.configValuesProvider = values;
        // Set before draining, so a callback that calls loadValue during draining is answered
        // directly instead of adding to the list being iterated.
        GoogleTagManagerAdSettingsProvider.this.loaded = true;

        GoogleTagManagerAdSettingsProvider.this.processQueue();
      }
    });
  }

  private void processQueue() {
    for (Iterator iterator = this.configItems.iterator(); iterator.hasNext(); ) {
      ConfigItem next = (ConfigItem)iterator.next();
      next.deliverResult(this.configValuesProvider);
      // Each item is dropped through the iterator after delivery; deliverResult catches its own
      // exceptions, so one failing item does not stop the rest.
      iterator.remove();
    }
  }

  public void loadStringValue(String key, com.zenrolio.foundation.android.g.b_2<String> callback)
  {
    loadValue(key, String.class, callback);
  }

  public <T> void loadValue(String key, Class<T> type, com.zenrolio.foundation.android.g.b_2<T> callback)
  {
    ConfigItem item = new ConfigItem(key, type, callback);
    // A request made before loading finishes is queued and answered later from processQueue; one
    // made afterwards is answered right here on the calling thread.
    if (!this.loaded) {
      this.configItems.add(item);
    } else
      item.deliverResult(this.configValuesProvider);
  }

  static
  {
    DEFAULT_AD_SETTINGS_CONTAINER_RES_ID = R.raw.ads_gtm_t8rhmz_v46;
  }

  private static class ConfigItem
  {
    String key;
    Class type;
    com.zenrolio.foundation.android.g.b_2 callback;

    ConfigItem(String key, Class type, com.zenrolio.foundation.android.g.b_2 callback)
    {
      this.key = key;
      this.type = type;
      this.callback = callback;
    }

    void deliverResult(b_2 configValuesProvider) {
      try {
        // String requests use the one-argument lookup; any other type passes its Class, so
        // loadValue("k", Boolean.class, cb) calls a("k", Boolean.class).
        if (this.type == String.class)
          this.callback.a(configValuesProvider.a(this.key));
        else
          this.callback.a(configValuesProvider.a(this.key, this.type));
      }
      catch (Exception e) {
        // Any exception, including one thrown by the callback, is logged with the key and
        // swallowed, so no error reaches the caller or the rest of the queue.
        GoogleTagManagerAdSettingsProvider.log.a((Object)String.format("Failed to parse GTM config value for key %s", new Object[] { this.key }), e);
      }
    }
  }
}
