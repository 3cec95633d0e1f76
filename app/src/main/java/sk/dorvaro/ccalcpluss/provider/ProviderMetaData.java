package sk.dorvaro.ccalcpluss.provider;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;
import java.util.HashMap;

public class ProviderMetaData implements BaseColumns {
	public static final String AUTHORITY = "sk.dorvaro.ccalcpluss.provider.Provider";
	public static final String DATABASE_NAME = "currency.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "currencies2";
	/**
	 * Matches "currencies/<id>"; the list uri is "currencies", as in CONTENT_URI.
	 */
	public static final String CURRENCY_ID_PATH = "currencies/#";
	
	// Fields
	public static final String CURR = "curr";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String IVALUE = "ivalue";
	public static final String CUSTOM = "custom";
	public static final String ACTIVE = "active";
	public static final String MODIFIED = "modified";
	
	// Uris, etc.
	public static final Uri	CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/currencies");
    public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.sk.dorvaro.currency";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sk.dorvaro.currency";
    
    // Sort order
    public static final String CURR_ORDER_KEY = CURR;
    /**
     * Sorts active currencies first, then by code, e.g. active EUR before active USD before
     * inactive AUD.
     */
    public static final String DEFAULT_SORT_ORDER = ACTIVE + " DESC, " + CURR_ORDER_KEY + " ASC";

    // SQL creation scripts
	public final static String CREATE_TABLE_SQL = 
		    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			_ID + " INTEGER PRIMARY KEY," +
		    CURR + " TEXT UNIQUE," +
		    NAME + " TEXT," +
		    VALUE + " NUMERIC," +
		    IVALUE + " NUMERIC," +
		    CUSTOM + " INTEGER," +
		    ACTIVE + " INTEGER," +
		    MODIFIED + " INTEGER" + ");";
	
	// Map to use as database projection
	public static HashMap PROJECTION_MAP;
    static {
    	// Maps each column to itself so the query builder accepts only these column names in a
    	// projection.
    	PROJECTION_MAP = new HashMap();
    	PROJECTION_MAP.put(_ID, _ID);
    	PROJECTION_MAP.put(CURR, CURR);
    	PROJECTION_MAP.put(NAME, NAME);
    	PROJECTION_MAP.put(VALUE, VALUE);
    	PROJECTION_MAP.put(IVALUE, IVALUE);
    	PROJECTION_MAP.put(CUSTOM, CUSTOM);
    	PROJECTION_MAP.put(ACTIVE, ACTIVE);
    	PROJECTION_MAP.put(MODIFIED, MODIFIED);
    }
	
	/**
	 * Cannot be instanced
	 */
	private ProviderMetaData() {
	}
	
	
	/**
	 * Normalize data for insertion
	 * 
	 * @param initialValues values to normalize
	 * @return the normalized values
	 */
	protected static ContentValues normalizeValues(ContentValues initialValues) {
		// Works on the caller's object directly; the caller's ContentValues is modified in place.
		ContentValues values = initialValues;
		
		// Only an empty string is rejected here; an absent code gives null and fails at
		// toUpperCase.
		if("".equals(values.get(CURR))) {
			throw new IllegalArgumentException("You must specify the currency code!");
		}
		
		// Uppercase the currency
		String currency = values.getAsString(CURR);
		values.remove(CURR);
		values.put(CURR, currency.toUpperCase());
		
		// When both rates are blank the currency defaults to parity, 1 and 1.
		if("".equals(values.get(VALUE)) && "".equals(values.get(IVALUE))) {
			values.put(VALUE, new Double(1));
			values.put(IVALUE, new Double(1));
		}
		
		// Check that the values parse as numbers
		try {
			// Parses only to validate; a comma is accepted as the decimal separator, e.g. "1,25"
			// parses as 1.25.
			if(!"".equals(values.get(VALUE))) {
				new Double(values.get(VALUE).toString().replace(',', '.'));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Value must be number!");
		}
		
		try {
			if(!"".equals(values.get(IVALUE))) {
				new Double(values.get(IVALUE).toString().replace(',', '.'));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Inverted value must be number!");
		}
		
		if("".equals(values.get(NAME))) {
			values.put(NAME, "Custom currency");
		}
		
		// if value is provided and inverted is not and vice versa,
		// calculate inverted value or value appropriately
		if(!"".equals(values.get(VALUE)) && "".equals(values.get(IVALUE))) {
			Double d = new Double(values.get(VALUE).toString().replace(',', '.'));
			values.put(IVALUE, new Double((1 / d)));
		}
		if(!"".equals(values.get(IVALUE)) && "".equals(values.get(VALUE))) {
			Double d = new Double(values.get(IVALUE).toString().replace(',', '.'));
			values.put(VALUE, new Double((1 / d)));
		}
		
		// Change decimal comma to decimal dot
		if(!"".equals(values.get(VALUE)) && values.get(VALUE).toString().contains(",")) {
			String currValue = values.get(VALUE).toString();
			values.put(VALUE, new Double(currValue.replace(',', '.')));
		}
		if(!"".equals(values.get(IVALUE)) && values.get(IVALUE).toString().contains(",")) {
			String currIValue = values.get(IVALUE).toString();
			values.put(IVALUE, new Double(currIValue.replace(',', '.')));
		}
		
		// if custom is given empty, set custom to true
		if ("".equals(values.get(CUSTOM))) {
			values.put(CUSTOM, true);
        }
		
		// if active is given empty, set active to true
		if ("".equals(values.get(ACTIVE))) {
            values.put(ACTIVE, true);
        }
		
		// if modified is given empty, set modified time to current date
		if ("".equals(values.get(MODIFIED))) {
			// Milliseconds since the epoch, as stored in the INTEGER modified column.
			values.put(MODIFIED, new Date().getTime());
        }
		
		return values;
	}
}
