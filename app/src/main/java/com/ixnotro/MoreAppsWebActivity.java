/*
 * Shows a promotion profile page in a WebView, keyed by this app's SDK key, with the page's load
 * progress in the window's title bar.
 */
package com.ixnotro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.promokit.lib.data.AppUtils;

public class MoreAppsWebActivity extends Activity
{

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the request throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.more_apps_web);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        String sdkKey = AppUtils.getSdkKey(getApplicationContext());
        webView = (WebView)findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl((new StringBuilder()).append("https://www.promo.example/api/profile?key=").append(sdkKey).toString());
        webView.setWebChromeClient(new WebChromeClient() {
        	public final void onProgressChanged(WebView view, int progress) {
            // Window progress runs from 0 to 10000 while the WebView reports 0 to 100, so 42
            // percent becomes 4200.
            MoreAppsWebActivity.this.setProgress(progress * 100);
            if(progress == 100)
                MoreAppsWebActivity.this.setProgressBarVisibility(false);
            }
        });
    }

    private WebView webView;
}
