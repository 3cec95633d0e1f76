/*
 * Handles the store's install-referrer broadcast. It parses the referrer's key=value pairs and
 * registers a referral with AppCatalog when both an SDK key and a numeric app id are present. It
 * saves the raw referrer and the parsed values to the default shared preferences.
 */
package com.ixnotro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver
{

    public ReferrerReceiver()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
        String referrer;
        String params[];
        Map intentValues;
        int count;
        int index;
        try
        {
            // Touch the extras so that a malformed bundle fails here
            Bundle bundle = intent.getExtras();
            if(bundle != null && !bundle.containsKey(null));
        }
        catch(Exception ex)
        {
            return;
        }
        // Any other broadcast action is ignored.
        if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
        {
            referrer = intent.getStringExtra("referrer");
            if(referrer != null && referrer.length() != 0) {
            	// For example, "sdkkey=abc&app_id=7" gives two pairs, mapping sdkkey to abc and
            	// app_id to 7. A pair with no '=', or with more than one, splits into a length
            	// other than 2.
            	params = referrer.split("&");
                intentValues = new HashMap();
                count = params.length;
                index = 0;
                while(index < count) {
                    String split[] = params[index].split("=");
                    // A malformed parameter is skipped; the ones after it are still read.
                    if(split.length == 2) {
                    	intentValues.put(split[0], split[1]);
                    }
                    index++;
                }
                String sdkKeyValue = (String)intentValues.get("sdkkey");
                int appId = -1;
                try {
                	// A missing or non-numeric app_id makes Integer.valueOf throw
                	// NumberFormatException, which leaves appId at -1 and blocks registration.
                	appId = Integer.valueOf((String)intentValues.get("app_id"));
                } catch (NumberFormatException ex) {
                	
                }
                if(sdkKeyValue != null && appId != -1) {
                	AppCatalog.registerReferral(appId,sdkKeyValue);
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("Referrer", referrer);
                editor.putString("sdkKey", sdkKeyValue);
                // Stores the parsed id beside the raw text, so the example above saves "7 # 7" and
                // a missing id saves "-1 # null".
                editor.putString("app_id", (new StringBuilder()).append(appId).append(" # ").append((String)intentValues.get("app_id")).toString());
                // commit writes synchronously, before onReceive returns.
                editor.commit();
            } else {
            	Log.e("Install Referrer"	, "No Referrer found");
            }
        }
    }

    private static String extractReferrer(String s)
    {
        String s1 = null;
        try {
        	s1 = (new URI(s)).getQuery().split("referrer=")[1];
        } catch (URISyntaxException ex) {
        	
        }
        return s1;
    }
}
