package com.ixnotro;

import android.content.Context;
import android.content.SharedPreferences;

import com.promokit.lib.data.AppInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The maker's apps, read from the more_apps.json file shipped in the assets; clicks and referrals
 * are counted in the "more_apps" preferences.
 */
public class AppCatalog {
	/**
	 * Created once by getInstance and shared afterwards; registerReferral writes only after that
	 * has happened.
	 */
	private static AppCatalog instance;
	private final SharedPreferences prefs;
	private final ArrayList apps = new ArrayList();
	private final ArrayList featuredApps = new ArrayList();

	private AppCatalog(Context context) {
		prefs = context.getSharedPreferences("more_apps", Context.MODE_PRIVATE);
		try {
			InputStream in = context.getAssets().open("more_apps.json");
			// The "\\A" delimiter makes Scanner return the whole stream as one token. An empty
			// file throws here, and the catch below leaves both lists empty.
			JSONArray list = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				// id, name, description and package are required. A missing one stops the loop,
				// but entries already added are kept. icon is optional.
				AppInfo app = new AppInfo(o.getInt("id"), o.getString("name"), o.getString("description"),
						o.optString("icon"), o.getString("package"));
				apps.add(app);
				// A featured entry is also in apps; both lists hold the same object.
				if (o.optBoolean("featured")) {
					featuredApps.add(app);
				}
			}
		} catch (Exception e) {
			// an unreadable catalog leaves the lists empty
		}
	}

	public static AppCatalog getInstance(Context context) {
		if (instance == null) {
			instance = new AppCatalog(context.getApplicationContext());
		}
		return instance;
	}

	public final List getApps() {
		return apps;
	}

	public final List getFeaturedApps() {
		return featuredApps;
	}

	public final void trackClick(int id) {
		// This is a read, increment, write sequence, so the first click stores 1.
		prefs.edit().putInt("clicks." + id, prefs.getInt("clicks." + id, 0) + 1).commit();
	}

	/**
	 * Records the app and SDK key that referred this install; the preferences come from the
	 * catalog made by getInstance, so a referral before any catalog exists is not recorded here
	 * (ReferrerReceiver keeps its own copy of the referrer).
	 */
	public static void registerReferral(int appId, String sdkKey) {
		if (instance != null) {
			instance.prefs.edit().putString("referral." + appId, sdkKey).commit();
		}
	}
}
