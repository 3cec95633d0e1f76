/*
 * Inflates a banner layout into this LinearLayout and styles its message and button text once
 * layout has run. Clicks on the inner button go first to an optional usage logger and then to the
 * caller's listener.
 */
package com.zenrolio.foundation.android.mmappsinfo.adsbanner;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolio.foundation.analytics.UsageLogger;
import com.zenrolio.foundation.android.banner.R;
import com.zenrolio.foundation.android.crosspromotion.PromotionEvent;
import com.zenrolio.foundation.android.utils.TextStyler;
import com.zenrolio.foundation.android.utils.ViewUtils;

public class UpgradeBannerView extends LinearLayout {

	/**
	 * Optional: when it is null, clicks are forwarded without logging. The click handler reads it
	 * at click time, so it may be set before or after setOnClickListener.
	 */
	private UsageLogger logger;

	public UpgradeBannerView(Context context) {
		super(context);
		initLayout(context);
	}

	public UpgradeBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public UpgradeBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	private void initLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.upgrade_banner_layout, this, true);
		// Styling waits until the view has been laid out, when findViewById can reach the inflated
		// children. The button's style takes 0.8 where the message takes 1f.
		ViewUtils.runOnLayout(this, new Runnable() {
			@Override
			public void run() {
				TextStyler.apply((TextView) findViewById(R.id.upgrade_message), TextStyler.Style.of(TextStyler.Style.MESSAGE, 1f));
				TextStyler.apply((TextView) findViewById(R.id.upgrade_btn), TextStyler.Style.of(TextStyler.Style.BUTTON, 0.8f));
			}
		});
	}

	public void setLogger(UsageLogger logger) {
		this.logger = logger;
	}

	/**
	 * Overridden so the listener attaches to the inner button rather than the whole banner. A null
	 * listener still installs a handler that logs the click.
	 */
	@Override
	public void setOnClickListener(final OnClickListener listener) {
		findViewById(R.id.upgrade_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (logger != null) {
					logger.logEvent(PromotionEvent.UPGRADE_CLICK);
				}
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
