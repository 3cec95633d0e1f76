package sk.dorvaro.ccalcpluss.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.ccalcpluss.ojects.Currency;
import sk.dorvaro.ccalcpluss.provider.ProviderMetaData;

/**
 * Reads and writes the stored currencies through the content provider.
 */
public final class DB {

	/**
	 * Static helpers only; never instantiated.
	 */
	private DB() {
	}

	/**
	 * With activeOnly only the active currencies are listed; activeFirst sorts the active ones
	 * first (DEFAULT_SORT_ORDER), otherwise the list is sorted by code.
	 */
	public static List getCurrencies(Context context, boolean activeOnly, boolean activeFirst) {
		Cursor c = context.getContentResolver().query(ProviderMetaData.CONTENT_URI, null,
				activeOnly ? ProviderMetaData.ACTIVE + "=?" : null,
				activeOnly ? new String[] { "1" } : null,
				activeFirst ? ProviderMetaData.DEFAULT_SORT_ORDER : ProviderMetaData.CURR_ORDER_KEY + " ASC");
		List currencies = new ArrayList();
		// A fresh cursor starts before the first row; an empty result gives an empty list, never
		// null.
		while (c.moveToNext()) {
			currencies.add(toCurrency(c));
		}
		c.close();
		return currencies;
	}

	/**
	 * Returns null when no currency has that code.
	 */
	public static Currency getCurrency(Context context, String code) {
		Cursor c = context.getContentResolver().query(ProviderMetaData.CONTENT_URI, null,
				ProviderMetaData.CURR + "=?", new String[] { code }, null);
		// Only the first row is read if several share the code.
		Currency currency = c.moveToFirst() ? toCurrency(c) : null;
		c.close();
		return currency;
	}

	/**
	 * Updates the row with the currency's code, or inserts one when there is none. Returns 200 on
	 * success and 500 when the provider refuses the values.
	 */
	public static int saveCurrency(Context context, Currency currency) {
		ContentValues values = new ContentValues();
		values.put(ProviderMetaData.CURR, currency.getCode());
		values.put(ProviderMetaData.NAME, currency.getName());
		// Rates are stored as doubles and read back through BigDecimal.valueOf, so digits beyond
		// double precision are not kept.
		values.put(ProviderMetaData.VALUE, currency.getValue().doubleValue());
		values.put(ProviderMetaData.IVALUE, currency.getIvalue().doubleValue());
		values.put(ProviderMetaData.CUSTOM, currency.isCustom() ? 1 : 0);
		values.put(ProviderMetaData.ACTIVE, currency.isActive() ? 1 : 0);
		values.put(ProviderMetaData.MODIFIED, currency.getModified());
		ContentResolver resolver = context.getContentResolver();
		try {
			// update returns the number of changed rows; 0 means no row has this code yet.
			if (resolver.update(ProviderMetaData.CONTENT_URI, values, ProviderMetaData.CURR + "=?",
					new String[] { currency.getCode() }) == 0) {
				resolver.insert(ProviderMetaData.CONTENT_URI, values);
			}
		} catch (Exception e) {
			return 500;
		}
		return 200;
	}

	/**
	 * Returns the number of deleted rows.
	 */
	public static int deleteCurrency(Context context, String code) {
		return context.getContentResolver().delete(ProviderMetaData.CONTENT_URI,
				ProviderMetaData.CURR + "=?", new String[] { code });
	}

	private static Currency toCurrency(Cursor c) {
		return new Currency(c.getString(c.getColumnIndex(ProviderMetaData.CURR)),
				c.getString(c.getColumnIndex(ProviderMetaData.NAME)),
				BigDecimal.valueOf(c.getDouble(c.getColumnIndex(ProviderMetaData.VALUE))),
				BigDecimal.valueOf(c.getDouble(c.getColumnIndex(ProviderMetaData.IVALUE))),
				c.getInt(c.getColumnIndex(ProviderMetaData.CUSTOM)) != 0,
				c.getInt(c.getColumnIndex(ProviderMetaData.ACTIVE)) != 0,
				c.getLong(c.getColumnIndex(ProviderMetaData.MODIFIED)));
	}
}
