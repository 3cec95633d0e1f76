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
        String s;
        String as[];
        Map intentValues;
        String as1[];
        int j;
        int k;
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
        if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
        {
            s = intent.getStringExtra("referrer");
            if(s != null && s.length() != 0) {
            	as = s.split("&");
                intentValues = new HashMap();
                as1 = as;
                j = as1.length;
                k = 0;
                while(k < j) {
                    String split[] = as1[k].split("=");
                    // A malformed parameter is skipped; the ones after it are still read.
                    if(split.length == 2) {
                    	intentValues.put(split[0], split[1]);
                    }
                    k++;
                }
                String sdkKeyValue = (String)intentValues.get("sdkkey");
                int i = -1;
                try {
                	i = Integer.valueOf((String)intentValues.get("app_id"));
                } catch (NumberFormatException ex) {
                	
                }
                if(sdkKeyValue != null && i != -1) {
                	AppCatalog.registerReferral(i,sdkKeyValue);
                }
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
                ed.putString("Referrer", s);
                ed.putString("sdkKey", sdkKeyValue);
                ed.putString("app_id", (new StringBuilder()).append(i).append(" # ").append((String)intentValues.get("app_id")).toString());
                ed.commit();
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
