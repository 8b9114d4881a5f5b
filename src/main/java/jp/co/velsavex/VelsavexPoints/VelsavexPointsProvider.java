/*
 * A content provider exposing one point value stored in the "goodiapoints" table, in the row whose
 * key is 'goodiapoints'. query returns that row; update decodes the incoming encoded value with
 * the app name, parses it as an integer, clamps it to 0–9999 and stores it as a decimal string.
 * Only CONTENT_URI is matched; delete, insert and getType do no work and return 0 or null.
 */
package jp.co.velsavex.VelsavexPoints;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class VelsavexPointsProvider extends ContentProvider {

	private static final String authority = "jp.co.velsavex." + "EgyKoi1" + ".VelsavexPoints.provider";
	private static final String uri = "content://" + authority + "/" + "goodiapoints";

	public static final Uri 	CONTENT_URI 		= Uri.parse(uri);
	public static final String 	SELECTION 		= null;
	public static final String 	SELECTION_ARGS[] 	= null;
	public static final String 	SORT_ORDER 		= null;

	private static int                  GOODIAPOINT_ID = 1;
	/**
	 * Any URI that does not match is reported as NO_MATCH, so query returns null and update
	 * returns 0 for it.
	 */
	private static final UriMatcher     uriMatcher     = new UriMatcher( UriMatcher.NO_MATCH );

	private String                      TAG = "VelsavexPointsProvider";
	private static final String         appName = "EgyKoi1"; // 復号用

	private VelsavexPointsSQLite db      = null;

	static {
		uriMatcher.addURI(authority, "goodiapoints", GOODIAPOINT_ID);
	}

	@Override
	public boolean onCreate() {
		Log.v( TAG, "onCreate" );

		db = new VelsavexPointsSQLite( getContext() );

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.v( TAG, "query()" );

		//SQLite3 関係
		Cursor c = null;

		int matchUri = uriMatcher.match( uri );

		if( matchUri == GOODIAPOINT_ID ) {
			// The selection and arguments the caller passes are ignored; the fixed key always
			// selects the single points row.
			String where = "key='goodiapoints'";

			c = db.getWritableDatabase().query("goodiapoints", VelsavexPointsSQLite.PROJECTION_GOODIAPOINTS, where, null, null, null, null);
		}

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Log.v( TAG, "update()" );

		int cont = 0;

		// 暗号化の解読
		String w = VelsavexPointsCrypto.decode( appName ,values.getAsString( "value" ) );
		// parseInt throws NumberFormatException if the decoded text is not an integer, so update
		// fails before anything is written; decoding also happens before the URI check.
		int x = Integer.parseInt( w );

		// 上下限チェック
		x = this.limitedVelsavexPoints( x );

		ContentValues finalValues = new ContentValues();
		// The clamped number is stored as a decimal string, e.g. 250 becomes "250".
		finalValues.put( "value", "" + x );

		int matchUri = uriMatcher.match( uri );

		if( matchUri == GOODIAPOINT_ID ) {
			String where = "key='goodiapoints'";
			cont = db.getWritableDatabase().update(
					"goodiapoints",
					finalValues,
					where,
					null
			);
		}
		return cont;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.v( TAG, "delete()" );

		return 0;
	}

	@Override
	public String getType(Uri uri) {
		Log.v( TAG, "getType()" );

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Log.v( TAG, "insert()" );

		return null;
	}

	/**
	 * Clamps to the range 0 to 9999: 12000 becomes 9999, -5 becomes 0, and 500 stays 500.
	 */
	private int limitedVelsavexPoints( int x ) {
		// 上下限チェック
		if( x >= 9999 ) x = 9999;
		else if( x <= 0 ) x = 0;

		return x;
	}
}
