package sk.dorvaro.ccalcpluss;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.ojects.Currency;

import static org.robolectric.Shadows.shadowOf;

/** Test data shared by the test classes: stored currencies, settings, bounded waits. */
public final class Fixtures {
	private Fixtures() {
	}

	/** Stores a currency with the given value per 1 EUR and its inverse. */
	public static void store(Context ctx, String code, String name, double value, boolean custom, boolean active) {
		// The inverse comes from double division, so it can carry rounding, e.g. 1 / 1.5 =
		// 0.6666666666666666.
		DB.saveCurrency(ctx, new Currency(code, name, BigDecimal.valueOf(value), BigDecimal.valueOf(1 / value),
				custom, active, 1L));
	}

	/** EUR 1, GBP 0.8, USD 1.5 (all active) and JPY 130 (inactive). */
	public static void storeFour(Context ctx) {
		store(ctx, "EUR", "Euro", 1.0, false, true);
		store(ctx, "USD", "US dollar", 1.5, false, true);
		store(ctx, "GBP", "Pound sterling", 0.8, false, true);
		store(ctx, "JPY", "Japanese yen", 130.0, false, false);
	}

	public static void webUpdatesOff(Context ctx) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("parent_web_updates", false).commit();
	}

	public static List<String> codes(Context ctx, boolean activeOnly, boolean activeFirst) {
		List<String> out = new ArrayList<>();
		for (Object c : DB.getCurrencies(ctx, activeOnly, activeFirst)) {
			// The loop takes each currency as Object, hence the cast.
			out.add(((Currency) c).getCode());
		}
		return out;
	}

	/** Runs the main looper until the condition holds, for at most 5 seconds. */
	public static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 10 ms set the bound; a false return lets the caller's assertTrue fail
		// instead of hanging.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				// Idles once more so work posted by the step that met the condition runs before
				// the caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}
}
