/*
 * Tests the currency content provider through the application's ContentResolver. It covers insert,
 * query, update and delete on the collection and item URIs, the MIME type of each, and the errors
 * for unknown URIs, duplicate or empty codes and non-numeric rates. It also covers how
 * string-valued rows are stored: the code upper-cased, blank rates becoming 1, one rate filling in
 * the other as its inverse, comma decimals, and defaults for an empty name, flags and time. The
 * last two tests use DB and Fixtures on top of the provider for listing, sorting and saving.
 */
package sk.dorvaro.ccalcpluss.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import sk.dorvaro.ccalcpluss.Fixtures;
import sk.dorvaro.ccalcpluss.db.DB;

import static org.junit.Assert.*;

/** Job 11: the content provider through a ContentResolver, its value rules, and DB on top of it. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = ctx.getContentResolver();
	private static final Uri URI = ProviderMetaData.CONTENT_URI;

	/** A row as a user of the provider sends it: every field a string, "" where left empty. */
	private static ContentValues row(String code, String value, String ivalue) {
		ContentValues v = new ContentValues();
		v.put(ProviderMetaData.CURR, code);
		v.put(ProviderMetaData.NAME, "Name " + code);
		v.put(ProviderMetaData.VALUE, value);
		v.put(ProviderMetaData.IVALUE, ivalue);
		v.put(ProviderMetaData.CUSTOM, "0");
		v.put(ProviderMetaData.ACTIVE, "1");
		v.put(ProviderMetaData.MODIFIED, "5");
		return v;
	}

	/** Inserts the values and reads the stored row back. */
	private ContentValues stored(ContentValues v) {
		// Queries the item URI that insert returns, so the row read back is the one just stored,
		// with every column copied into the result.
		Uri uri = resolver.insert(URI, v);
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			ContentValues out = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, out);
			return out;
		}
	}

	private static double d(ContentValues v, String key) {
		// Goes through the string form, so the test works whatever type the column holds.
		return Double.parseDouble(v.getAsString(key));
	}

	@Test
	public void insertQueryUpdateDeleteThroughTheResolver() {
		Uri usd = resolver.insert(URI, row("USD", "1.5", ""));
		resolver.insert(URI, row("GBP", "0.8", ""));
		// An item URI is the collection URI plus "/" and the new row id.
		assertEquals(URI.toString() + "/" + ContentUris.parseId(usd), usd.toString());
		assertEquals(ProviderMetaData.CONTENT_DIR_TYPE, resolver.getType(URI));
		assertEquals(ProviderMetaData.CONTENT_ITEM_TYPE, resolver.getType(usd));
		try (Cursor c = resolver.query(URI, null, null, null, null)) {
			assertEquals(2, c.getCount());
		}

		// Updating by item URI changes exactly that one row; the query below then reads 1.6.
		assertEquals(1, resolver.update(usd, row("USD", "1.6", ""), null, null));
		ContentValues read = stored(row("CHF", "1.1", ""));
		assertEquals("CHF", read.getAsString(ProviderMetaData.CURR));
		try (Cursor c = resolver.query(usd, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(1.6, c.getDouble(c.getColumnIndex(ProviderMetaData.VALUE)), 0);
			assertEquals(1, c.getCount());
		}

		assertEquals(1, resolver.delete(usd, null, null));
		// Deletion by selection on the code column; only the CHF row inserted through stored is
		// left.
		assertEquals(1, resolver.delete(URI, ProviderMetaData.CURR + "=?", new String[] { "GBP" }));
		try (Cursor c = resolver.query(URI, null, null, null, null)) {
			assertEquals(1, c.getCount());
		}
	}

	@Test
	public void unknownUriIsRejected() {
		// The path "/rates" matches neither known URI, so each of the five operations throws
		// IllegalArgumentException.
		Uri other = Uri.parse("content://" + ProviderMetaData.AUTHORITY + "/rates");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(other, row("USD", "1", "")));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(other, row("USD", "1", ""), null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(other));
	}

	@Test
	public void duplicateCodeIsRejected() {
		resolver.insert(URI, row("USD", "1.5", ""));
		// "usd" is upper-cased to the code already stored, so the second insert fails at the
		// database with SQLException.
		assertThrows(SQLException.class, () -> resolver.insert(URI, row("usd", "1.6", "")));
	}

	@Test
	public void codeIsUpperCased() {
		assertEquals("XAU", stored(row("xau", "1", "1")).getAsString(ProviderMetaData.CURR));
	}

	@Test
	public void emptyCodeIsRejected() {
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(URI, row("", "1", "1")));
	}

	@Test
	public void blankRatesMeanParity() {
		// With both rates blank, both are stored as 1.0.
		ContentValues v = stored(row("XAU", "", ""));
		assertEquals(1.0, d(v, ProviderMetaData.VALUE), 0);
		assertEquals(1.0, d(v, ProviderMetaData.IVALUE), 0);
	}

	@Test
	public void oneRateGivesTheOtherAsItsInverse() {
		// A value of 4 with a blank inverse stores an inverse of 0.25; a blank value with an
		// inverse of 4 stores a value of 0.25.
		assertEquals(0.25, d(stored(row("AAA", "4", "")), ProviderMetaData.IVALUE), 0);
		assertEquals(0.25, d(stored(row("BBB", "", "4")), ProviderMetaData.VALUE), 0);
	}

	@Test
	public void commaDecimalsAreRead() {
		// "1,25" becomes 1.25, and its inverse 1 / 1.25 = 0.8.
		ContentValues v = stored(row("XAU", "1,25", ""));
		assertEquals(1.25, d(v, ProviderMetaData.VALUE), 0);
		assertEquals(0.8, d(v, ProviderMetaData.IVALUE), 0);
	}

	@Test
	public void nonNumberIsRejected() {
		// A non-number in either rate field is rejected before anything is stored.
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(URI, row("AAA", "abc", "")));
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(URI, row("BBB", "1", "x")));
	}

	@Test
	public void emptyNameFlagsAndTimeGetDefaults() {
		// With these fields empty, the row gets the name "Custom currency", custom 1, active 1 and
		// a modified time in milliseconds taken during the insert.
		ContentValues v = row("XAU", "2", "0.5");
		v.put(ProviderMetaData.NAME, "");
		v.put(ProviderMetaData.CUSTOM, "");
		v.put(ProviderMetaData.ACTIVE, "");
		v.put(ProviderMetaData.MODIFIED, "");
		long before = System.currentTimeMillis();
		ContentValues s = stored(v);
		assertEquals("Custom currency", s.getAsString(ProviderMetaData.NAME));
		assertEquals(1, (int) s.getAsInteger(ProviderMetaData.CUSTOM));
		assertEquals(1, (int) s.getAsInteger(ProviderMetaData.ACTIVE));
		long modified = s.getAsLong(ProviderMetaData.MODIFIED);
		assertTrue(modified >= before && modified <= System.currentTimeMillis());
	}

	@Test
	public void dbListsAllOrActiveOnlyAndSortsActiveFirstOrByCode() {
		Fixtures.storeFour(ctx);
		// With (false, true), USD comes before JPY; with (false, false), the codes are in
		// alphabetical order; with (true, false), JPY is left out.
		assertEquals(Arrays.asList("EUR", "GBP", "USD", "JPY"), Fixtures.codes(ctx, false, true));
		assertEquals(Arrays.asList("EUR", "GBP", "JPY", "USD"), Fixtures.codes(ctx, false, false));
		assertEquals(Arrays.asList("EUR", "GBP", "USD"), Fixtures.codes(ctx, true, false));
	}

	@Test
	public void dbSaveUpdatesAnExistingCode() {
		Fixtures.store(ctx, "USD", "US dollar", 1.5, false, true);
		// Saving a code that is already stored returns 200 and replaces every field of that row
		// instead of adding a second one.
		assertEquals(200, DB.saveCurrency(ctx, new sk.dorvaro.ccalcpluss.ojects.Currency("USD", "Dollar",
				java.math.BigDecimal.valueOf(1.6), java.math.BigDecimal.valueOf(0.625), true, false, 7L)));
		assertEquals(1, DB.getCurrencies(ctx, false, false).size());
		sk.dorvaro.ccalcpluss.ojects.Currency usd = DB.getCurrency(ctx, "USD");
		assertEquals("Dollar", usd.getName());
		assertEquals(1.6, usd.getValue().doubleValue(), 0);
		assertTrue(usd.isCustom());
		assertFalse(usd.isActive());
		assertEquals(7L, usd.getModified());
	}
}
