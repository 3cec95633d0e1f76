/*
 * Robolectric tests for the more-apps list and web screens, the install-referrer receiver and the
 * two feature views, all run over one bundled catalog. Before each test the AppCatalog singleton
 * is cleared by reflection and AsyncTasks run inline. Tests call settle to drain the main looper
 * so the results reach the views. Installed apps are faked through the shadow package manager, and
 * clicks are checked by the store link they start and the per-app count in the "more_apps"
 * preferences.
 */
package com.ixnotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The more-apps screens, the install referrer and the feature controls, over the catalog in
 * assets/more_apps.json (Unit Converter, featured; Tip Calculator; Loan Calculator).
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The catalog is a process singleton: each test gets one over its own application. The
	 * AsyncTasks run on the test thread.
	 */
	@Before
	public void freshCatalog() throws Exception {
		// Runnable::run makes each background task execute on the test thread, so only the
		// delivery of results to the main looper is left for settle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clearing the static field stops a catalog left by an earlier test from being reused.
		Field instance = AppCatalog.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * The catalog treats a package registered here as installed and leaves it out.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/** Lets the AsyncTasks deliver their results. */
	private static void settle() {
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Clicks are counted per catalog id under the key "clicks." plus that id. Unit Converter is id
	 * 1 and Loan Calculator is id 3.
	 */
	private int clicks(int id) {
		return context.getSharedPreferences("more_apps", Context.MODE_PRIVATE).getInt("clicks." + id, 0);
	}

	@Test
	public void listShowsTheAppsNotInstalledAndOpensTheStorePage() {
		install("com.example.tipcalculator");
		MoreAppsListActivity a = Robolectric.buildActivity(MoreAppsListActivity.class).setup().get();
		settle();
		ListAdapter apps = a.getListAdapter();
		// With Tip Calculator installed, two of the three catalog apps remain, and Loan Calculator
		// is at position 1.
		assertEquals(2, apps.getCount());
		View row = apps.getView(1, null, a.getListView());
		assertEquals("Loan Calculator", ((TextView) row.findViewById(R.id.app_title)).getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.progress_bar).getVisibility());

		// Clicking row 1 opens Loan Calculator's market page and adds one click under its id, 3.
		shadowOf(a.getListView()).performItemClick(1);
		assertEquals("market://details?id=com.example.loancalculator", shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(1, clicks(3));
	}

	@Test
	public void webPageLoadsTheProfileOfThisApp() {
		MoreAppsWebActivity a = Robolectric.buildActivity(MoreAppsWebActivity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.web_view);
		// The profile request carries this app's own package name as its key.
		assertEquals("https://www.promo.example/api/profile?key=sk.dorvaro.ccalcpluss", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void installReferrerIsStored() {
		// Limiting the broadcast to this package and idling the looper delivers it to the app's
		// referrer receiver. The raw referrer and the parsed sdkKey are then read back.
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
				.putExtra("referrer", "sdkkey=abc&app_id=7"));
		ShadowLooper.idleMainLooper();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		assertEquals("sdkkey=abc&app_id=7", prefs.getString("Referrer", null));
		assertEquals("abc", prefs.getString("sdkKey", null));
		assertEquals("7 # 7", prefs.getString("app_id", null));
	}

	@Test
	public void emptyReferrerStoresNothing() {
		// The receiver is called directly here, with no looper needed.
		new ReferrerReceiver().onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ""));
		assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("Referrer", null));
	}

	@Test
	public void featureViewShowsTheFeaturedAppAndOpensItsStorePage() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FeatureView view = new FeatureView(a, null);
		// The view starts hidden and shows only after settle delivers the catalog.
		assertEquals(View.GONE, view.getVisibility());
		settle();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("Unit Converter", ((TextView) view.findViewById(R.id.feature_title)).getText().toString());

		view.findViewById(R.id.feature_container).performClick();
		assertEquals("market://details?id=com.example.unitconverter", shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(1, clicks(1));
	}

	@Test
	public void featureViewStaysHiddenWhenTheFeaturedAppIsInstalled() {
		install("com.example.unitconverter");
		FeatureView view = new FeatureView(Robolectric.buildActivity(Activity.class).setup().get(), null);
		settle();
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void featureIconFallsBackToTheFirstAppNotInstalled() {
		// With the featured Unit Converter installed, the icon view still shows and links to Tip
		// Calculator, the first catalog app not installed.
		install("com.example.unitconverter");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FeatureIconView view = new FeatureIconView(a, null);
		settle();
		assertEquals(View.VISIBLE, view.getVisibility());
		view.findViewById(R.id.feature_icon_container).performClick();
		assertEquals("market://details?id=com.example.tipcalculator", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
