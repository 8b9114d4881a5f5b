/*
 * Opens velsavexpoints.db at version 1, and only on first creation builds the table and seeds its
 * single row with "0", the value PointsProviderTest reads first.
 */
package jp.co.velsavex.VelsavexPoints;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The points table: one row keyed 'goodiapoints', its value kept as decimal text.
 */
public class VelsavexPointsSQLite extends SQLiteOpenHelper {

	private static final String DB_NAME = "velsavexpoints.db";
	private static final int DB_VERSION = 1;

	public static final String[] PROJECTION_GOODIAPOINTS = { "key", "value" };

	public VelsavexPointsSQLite(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE goodiapoints (key TEXT PRIMARY KEY, value TEXT)");
		// Seeding the row at creation means an update always has a row to change;
		// PointsProviderTest expects exactly 1 changed row.
		db.execSQL("INSERT INTO goodiapoints (key, value) VALUES (?, ?)", new Object[] { "goodiapoints", "0" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 1 is the only version
	}
}
