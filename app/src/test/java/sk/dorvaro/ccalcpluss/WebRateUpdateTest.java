/*
 * Drives the app's rate update end to end against a local RatesServer that is started on port 80
 * before each test and stopped after it. Each test seeds or configures the database and
 * preferences, then opens the currency list and clicks its update button. It then polls a
 * condition until the update shows its result and checks the stored rates, the posted notification
 * or the toast. runUpdate sleeps in real time and also advances the main looper, so work that runs
 * on its own and tasks posted to the main thread can both make progress.
 */
package sk.dorvaro.ccalcpluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.Intents;
import sk.dorvaro.ccalcpluss.ojects.Currency;
import sk.dorvaro.stubs.RatesServer;

/**
 * Rate updates from the web sources, served by the stand-in server that the hosts file of the
 * test run points the real host names at.
 */
@RunWith(RobolectricTestRunner.class)
public class WebRateUpdateTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private RatesServer server;

	@Before
	public void startServer() throws Exception {
		// A new server for each test, so a test that stops it early does not leave the next test
		// without one.
		server = RatesServer.start(80);
	}

	@After
	public void stopServer() {
		// serverDownShowsTheNetworkToast has already stopped the server and cleared this field, so
		// it is not stopped twice.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void storesBothPagesWithEcbWinningAndEur() throws Exception {
		// Waits for 12 stored currencies. USD and CZK must then hold these rates, ARS is stored
		// too, EUR is stored at parity and VND is absent.
		runUpdate(() -> DB.getCurrencies(app, false, false).size() == 12);
		assertEquals(1.0842, rate("USD"), 1e-9);
		assertEquals(25.312, rate("CZK"), 1e-9);
		assertEquals(921.47, rate("ARS"), 1e-9);
		assertEquals(1.0, rate("EUR"), 1e-9);
		assertNull(DB.getCurrency(app, "VND"));
	}

	@Test
	public void missingCurrencyComesFromTheFeedCustomKeepsItsRateAndTheReportImports() throws Exception {
		// USD, VND and BTC are seeded as non-custom and ABC as custom. After the update, USD and
		// VND take the served rates, BTC and ABC keep their seeded rates, and CZK is not stored
		// until the report's button is clicked.
		store("USD", 1.5, false);
		store("VND", 1.0, false);
		store("BTC", 0.00002, false);
		store("ABC", 2.0, true);
		runUpdate(() -> notification() != null);

		assertEquals(1.0842, rate("USD"), 1e-9);
		assertEquals(27345.1, rate("VND"), 1e-6);
		assertEquals(0.00002, rate("BTC"), 1e-12);
		assertEquals(2.0, rate("ABC"), 1e-9);
		assertNull(DB.getCurrency(app, "CZK"));

		// The notification's content intent opens IncomingMessageView, whose text names BTC, ABC
		// and CZK; clicking R.id.Q stores CZK at 25.312 and finishes the activity.
		Intent opened = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(IncomingMessageView.class.getName(), opened.getComponent().getClassName());
		IncomingMessageView report = Robolectric.buildActivity(IncomingMessageView.class, opened).setup().get();
		String message = ((TextView) report.findViewById(R.id.az)).getText().toString();
		assertTrue(message, message.contains("BTC") && message.contains("ABC") && message.contains("CZK"));
		report.findViewById(R.id.Q).performClick();
		assertEquals(25.312, rate("CZK"), 1e-9);
		assertTrue(report.isFinishing());
	}

	@Test
	public void rssOnlyRefreshesEveryStoredCurrencyFromTheFeed() throws Exception {
		// Both preferences are switched off before the update, so GBP's seeded 0.5 must become
		// 0.8561.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("child_webup_ecb", false)
				.putBoolean("child_webup_additional", false).commit();
		store("GBP", 0.5, false);
		runUpdate(() -> rate("GBP") != 0.5);
		assertEquals(0.8561, rate("GBP"), 1e-9);
	}

	@Test
	public void serverDownShowsTheNetworkToast() throws Exception {
		// With nothing listening, the update must show the R.string.br toast and store no
		// currency.
		server.stop();
		server = null;
		runUpdate(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.br), ShadowToast.getTextOfLatestToast());
		assertTrue(DB.getCurrencies(app, false, false).isEmpty());
	}

	private void runUpdate(BooleanSupplier done) throws InterruptedException {
		ListCurrenciesActivity list = Robolectric.buildActivity(ListCurrenciesActivity.class,
				new Intent(Intents.ACTION_LIST)).setup().get();
		list.findViewById(R.id.X).performClick();
		// At most 300 rounds of 100 ms real sleep plus 100 ms of looper time, which is about 30 s,
		// before the final assertion fails.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("update did not finish", done.getAsBoolean());
	}

	private void store(String code, double value, boolean custom) {
		// The inverse is 1 / value, so 0.00002 gives 50000; the currency is active and its
		// modified time is 0.
		DB.saveCurrency(app, new Currency(code, code, BigDecimal.valueOf(value), BigDecimal.valueOf(1 / value), custom, true, 0));
	}

	private double rate(String code) {
		Currency currency = DB.getCurrency(app, code);
		// The code is the failure message, so a missing currency names itself.
		assertNotNull(code, currency);
		return currency.getValue().doubleValue();
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looked up by the id R.string.ba; this is null until that notification is posted.
		return shadowOf(nm).getNotification(R.string.ba);
	}
}
