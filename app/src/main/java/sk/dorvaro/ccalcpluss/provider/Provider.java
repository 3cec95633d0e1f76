/*
 * Serves a single SQLite currency table through the content resolver, telling list uris
 * ("currencies") from single-row uris ("currencies/<id>") with a shared UriMatcher. Insert and
 * update first pass their values through ProviderMetaData.normalizeValues, which uppercases the
 * code and fills the missing value, inverse value, name and flags. The database is opened lazily
 * through one DatabaseHelper made in onCreate, so onCreate must run before any other call. Every
 * write notifies the changed uri, and query registers its cursor on the queried uri, so open
 * cursors learn of later changes.
 */
package sk.dorvaro.ccalcpluss.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class Provider extends ContentProvider {
	
	private static final int CURRENCIES = 1;
	private static final int CURRENCY_ID = 2;
    
    /**
     * Maps each accepted path to CURRENCIES or CURRENCY_ID; any other path gives NO_MATCH, which
     * every method rejects with IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(ProviderMetaData.AUTHORITY, "currencies", CURRENCIES);
        uriMatcher.addURI(ProviderMetaData.AUTHORITY, ProviderMetaData.CURRENCY_ID_PATH, CURRENCY_ID);
    }
    
    private DatabaseHelper dbHelper;
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, ProviderMetaData.DATABASE_NAME, null, ProviderMetaData.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(ProviderMetaData.CREATE_TABLE_SQL);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade keeps no data: the table is dropped and rebuilt empty.
			db.execSQL("DROP TABLE IF EXISTS " + ProviderMetaData.TABLE_NAME);
			onCreate(db);
		}
	} //static class DatabaseHelper
	
	@Override
	public boolean onCreate() { // gets called when the provider is first started
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
        case CURRENCIES:
            count = db.delete(ProviderMetaData.TABLE_NAME, where, whereArgs);
            break;

        case CURRENCY_ID:
            // For "currencies/5" the path segments are ["currencies", "5"], so index 1 is the row
            // id; the # in the pattern ensures it is numeric.
            String currencyId = uri.getPathSegments().get(1);
            // The id filter is combined with any caller filter, e.g. id 5 and where "active=1"
            // give "_id=5 AND (active=1)".
            count = db.delete(ProviderMetaData.TABLE_NAME, ProviderMetaData._ID + "=" + currencyId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Listeners are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	@Override
	public String getType(Uri uri) {
		String returnType = null;
        switch (uriMatcher.match(uri)) {
        case CURRENCIES:
        	// The dir type describes a cursor of many rows, the item type a single row.
        	returnType = ProviderMetaData.CONTENT_DIR_TYPE;
            break;
        case CURRENCY_ID:
        	returnType = ProviderMetaData.CONTENT_ITEM_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return returnType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
        // Validate the requested uri
        if (uriMatcher.match(uri) != CURRENCIES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        ContentValues values = ProviderMetaData.normalizeValues(initialValues);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // CURR is the null column hack, so an empty value set still inserts a row.
        long rowId = db.insert(
        		ProviderMetaData.TABLE_NAME,
        		ProviderMetaData.CURR,
        		values);
        // SQLiteDatabase.insert returns -1 on failure, such as a second row with the same code
        // under the UNIQUE constraint on CURR.
        if (rowId > 0) {
            Uri currencyUri = ContentUris.withAppendedId(ProviderMetaData.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(currencyUri, null);
            return currencyUri;
        } else {
        	throw new SQLException("Failed to insert currency. Unique entries only!");
        }
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
        case CURRENCIES:
        	qb.setTables(ProviderMetaData.TABLE_NAME);
        	// The projection map limits requested columns to the known ones.
        	qb.setProjectionMap(ProviderMetaData.PROJECTION_MAP);
            break;
        case CURRENCY_ID:
        	qb.setTables(ProviderMetaData.TABLE_NAME);
        	qb.setProjectionMap(ProviderMetaData.PROJECTION_MAP);
            // The id is added as a fixed condition, ANDed with the caller's selection by the
            // builder.
            qb.appendWhere(ProviderMetaData._ID + "=" + uri.getPathSegments().get(1));
            break;
        default:
			throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // With no sort given, active currencies come first, each group ordered by code.
            orderBy = ProviderMetaData.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }
        
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(
        		db,				// database
        		projection,		// projection fields
		        selection,		// selection
		        selectionArgs,	// selection args
		        null,			// groupBy
		        null,			// having
		        orderBy			// sort order
        );
        
        // Ties the cursor to this uri so notifyChange from the write methods reaches it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Update values get the same normalization as inserts, so codes stay uppercase and the
		// value and its inverse are kept in step.
		ContentValues initialValues = ProviderMetaData.normalizeValues(values);
        int count = 0;
        switch (uriMatcher.match(uri)) {
        case CURRENCIES:
            count = db.update(ProviderMetaData.TABLE_NAME, initialValues, where, whereArgs);
            break;

        case CURRENCY_ID:
            String currencyId = uri.getPathSegments().get(1);
            count = db.update(ProviderMetaData.TABLE_NAME, initialValues, 
            		ProviderMetaData._ID + "=" + currencyId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
}
