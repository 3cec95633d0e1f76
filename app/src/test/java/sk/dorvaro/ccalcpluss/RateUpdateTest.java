/*
 * Tests the rate update that the UPDATE action of ListCurrenciesActivity starts on a worker
 * thread, reading the bundled sample rates, and the report that IncomingMessageView shows after
 * it. The update helper plants a marker map in SingletonFunctionality and waits until the update
 * has replaced it. Results are then read from the database, the base currency setting and the
 * notification whose content intent opens the report. The report helper skips the update and hands
 * the report a prepared map, to test its buttons alone. The tests check a first fill of an empty
 * database, keeping custom or missing currencies, importing new ones and the base parity after an
 * update.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.Currency;
import sk.dorvaro.ccalcpluss.helper.Prefs;
import sk.dorvaro.ccalcpluss.helper.SingletonFunctionality;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the rate update from the bundled sample page and its report (IncomingMessageView). */
@RunWith(RobolectricTestRunner.class)
public class RateUpdateTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		Fixtures.webUpdatesOff(ctx);
	}

	/**
	 * Starts the update as the converter does and waits (bounded) for its worker thread to end.
	 */
	private ListCurrenciesActivity update() throws InterruptedException {
		// The marker is compared by identity, so the wait below can tell when the update has put a
		// new values map in place.
		HashMap marker = new HashMap();
		SingletonFunctionality.getInstance(ctx).setCurrencyValues(marker);
		ActivityController<ListCurrenciesActivity> c = Robolectric.buildActivity(ListCurrenciesActivity.class,
				new Intent("sk.dorvaro.ccalcpluss.intent.action.UPDATE")).create().start();
		// Waits at most 500 × 10 ms until the map has been replaced and the requested orientation
		// is SCREEN_ORIENTATION_SENSOR, checking both conditions on every pass.
		for (int i = 0; i < 500 && (SingletonFunctionality.getInstance(ctx).getCurrencyValues() == marker
				|| c.get().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(50);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, c.get().getRequestedOrientation());
		c.resume().visible();
		// Runs the messages the worker posted to the main thread, such as the list refresh, before
		// the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	private static double value(Context ctx, String code) {
		return DB.getCurrency(ctx, code).getValue().doubleValue();
	}

	@Test
	public void sampleUpdateFillsTheEmptyDatabase() throws Exception {
		ListCurrenciesActivity a = update();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The empty database is filled with every currency on the sample page, 34, and the list
		// shows as many rows.
		assertEquals(34, DB.getCurrencies(ctx, false, false).size());
		assertEquals(34, a.getListAdapter().getCount());
		sk.dorvaro.ccalcpluss.ojects.Currency usd = DB.getCurrency(ctx, "USD");
		assertEquals(1.4537, usd.getValue().doubleValue(), 1e-9);
		assertEquals(1 / 1.4537, usd.getIvalue().doubleValue(), 1e-9);
		assertEquals("US dollar", usd.getName());
		assertFalse(usd.isCustom());
		assertTrue(usd.isActive());
		assertEquals(1.0, value(ctx, "EUR"), 0);
		assertEquals(14021.41, value(ctx, "IDR"), 1e-9);
		assertTrue(Prefs.getLastUpdate(ctx) > 0);
		// The rows saved by the update carry the same time as the last-update setting.
		assertEquals(Prefs.getLastUpdate(ctx), usd.getModified());
		// A first fill of an empty database leaves no report notification.
		assertNull(shadowOf(nm).getNotification(R.string.ba));
	}

	/**
	 * The worker runs while the screen starts and lays out its list, so it must not add to that list
	 * itself (the refresh message reloads it).
	 */
	@Test
	public void firstFillWorkerLeavesTheShownListAlone() throws Exception {
		HashMap marker = new HashMap();
		SingletonFunctionality.getInstance(ctx).setCurrencyValues(marker);
		Robolectric.buildActivity(ListCurrenciesActivity.class, new Intent("sk.dorvaro.ccalcpluss.intent.action.UPDATE")).create();
		for (int i = 0; i < 300 && SingletonFunctionality.getInstance(ctx).getCurrencyValues() == marker; i++) {
			Thread.sleep(10);
		}
		assertEquals(34, DB.getCurrencies(ctx, false, false).size());
	}

	@Test
	public void secondUpdateReportsCustomAndNewCurrenciesAndImportsTheNewOnes() throws Exception {
		Fixtures.store(ctx, "EUR", "Euro", 1.0, false, true);
		Fixtures.store(ctx, "USD", "My dollar", 2.0, true, true);
		Fixtures.store(ctx, "GBP", "Pound sterling", 0.5, false, true);
		update();
		// GBP is not custom, so the page rate 0.9172 replaces the stored 0.5; the custom USD keeps
		// 2.0.
		assertEquals(0.9172, value(ctx, "GBP"), 1e-9);
		assertEquals(2.0, value(ctx, "USD"), 0);
		// Page currencies not stored yet are only reported, not added.
		assertNull(DB.getCurrency(ctx, "JPY"));

		Notification n = shadowOf(nm).getNotification(R.string.ba);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(IncomingMessageView.class.getName(), open.getComponent().getClassName());

		IncomingMessageView report = Robolectric.buildActivity(IncomingMessageView.class, open).setup().get();
		String message = ((TextView) report.findViewById(R.id.az)).getText().toString();
		assertEquals("Rates updated: " + message, n.tickerText.toString());
		assertTrue(message.contains("1 currency (USD) was not updated (custom rates)."));
		// 34 on the page minus the 3 stored codes leaves 31 new ones.
		assertTrue(message.contains("31 currencies (") && message.contains("new in the downloaded rates"));
		// Opening the report has removed its notification.
		assertNull(shadowOf(nm).getNotification(R.string.ba));

		report.findViewById(R.id.Q).performClick();
		assertEquals(129.95, value(ctx, "JPY"), 1e-9);
		// The import adds the 31 new ones, which makes 34, while the custom USD still keeps its
		// own rate.
		assertEquals(34, DB.getCurrencies(ctx, false, false).size());
		assertEquals(2.0, value(ctx, "USD"), 0);
		assertEquals("Currencies imported.", ShadowToast.getTextOfLatestToast());
		assertTrue(report.isFinishing());
	}

	@Test
	public void reportWithOnlyCustomCurrenciesOffersNoImport() throws Exception {
		update();
		Fixtures.store(ctx, "USD", "My dollar", 2.0, true, true);
		// The first update stored every page currency; after USD is made custom, the second finds
		// only that one to report.
		update();
		assertEquals(2.0, value(ctx, "USD"), 0);
		IncomingMessageView report = Robolectric.buildActivity(IncomingMessageView.class,
				shadowOf(shadowOf(nm).getNotification(R.string.ba).contentIntent).getSavedIntent()).setup().get();
		assertEquals("1 currency (USD) was not updated (custom rates).\n",
				((TextView) report.findViewById(R.id.az)).getText().toString());
		// Neither the view with id Q nor the one with id P is shown when nothing new can be
		// imported.
		assertEquals(View.GONE, report.findViewById(R.id.Q).getVisibility());
		assertEquals(View.GONE, report.findViewById(R.id.P).getVisibility());
	}

	@Test
	public void storedCodeMissingFromThePageIsReportedAndKept() throws Exception {
		// With this preference false, the stored XAU, which the page lacks, is reported first in
		// the message and keeps its rate.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("child_webup_rss", false).commit();
		Fixtures.store(ctx, "EUR", "Euro", 1.0, false, true);
		Fixtures.store(ctx, "XAU", "Gold", 0.0007, false, true);
		update();
		String message = (String) SingletonFunctionality.getInstance(ctx).getCurrencyValues().get("message");
		assertTrue(message, message.startsWith("1 currency (XAU) was not found in the downloaded rates.\n"));
		assertEquals(0.0007, value(ctx, "XAU"), 0);
	}

	@Test
	public void updateResavesTheBaseParityFromTheNewRate() throws Exception {
		ListCurrenciesActivity.saveBaseCurrency(ctx, "USD", "0.5");
		update();
		String[] base = ListCurrenciesActivity.baseCurrencyOf(ctx, false).split(";");
		assertEquals("USD", base[0]);
		// The stale parity 0.5 is replaced by 1 / 1.4537 ≈ 0.6879 from USD's new rate.
		assertEquals(1 / 1.4537, Double.parseDouble(base[1]), 1e-12);
	}

	private IncomingMessageView report(HashMap web) {
		// The report reads a "message" text and a "web_currencies" map of code to helper Currency
		// from the shared values.
		HashMap values = new HashMap();
		values.put("message", "news");
		values.put("web_currencies", web);
		SingletonFunctionality.getInstance(ctx).setCurrencyValues(values);
		return Robolectric.buildActivity(IncomingMessageView.class, new Intent(ctx, IncomingMessageView.class)).setup().get();
	}

	private static HashMap jpy() {
		HashMap web = new HashMap();
		web.put("JPY", new Currency("JPY", "Japanese yen", 129.95, 1 / 129.95));
		return web;
	}

	@Test
	public void closeButtonImportsNothing() {
		IncomingMessageView report = report(jpy());
		assertEquals("news", ((TextView) report.findViewById(R.id.az)).getText().toString());
		report.findViewById(R.id.P).performClick();
		assertTrue(report.isFinishing());
		// Closing the report leaves JPY unsaved.
		assertNull(DB.getCurrency(ctx, "JPY"));
	}

	/**
	 * Stored values are units per 1 EUR whatever the base (the update stores the page's rates as
	 * they are; the list and the editor rescale by the base), so an import must not rescale them.
	 */
	@Test
	public void importUnderAnotherBaseKeepsTheEuroRate() {
		Fixtures.store(ctx, "EUR", "Euro", 1.0, false, true);
		Fixtures.store(ctx, "USD", "US dollar", 1.5, false, true);
		ListCurrenciesActivity.saveBaseCurrency(ctx, "USD", String.valueOf(1 / 1.5));
		report(jpy()).findViewById(R.id.Q).performClick();
		sk.dorvaro.ccalcpluss.ojects.Currency stored = DB.getCurrency(ctx, "JPY");
		// 129.95 is saved as is; rescaling it by the USD base would give 129.95 × 1.5 or 129.95 /
		// 1.5 instead.
		assertEquals(129.95, stored.getValue().doubleValue(), 1e-9);
		assertEquals(1 / 129.95, stored.getIvalue().doubleValue(), 1e-12);
	}
}
