/*
 * Stores per-user values in "map.db": a step count for each user and watch pair, and one map type
 * per user. Each static call builds a new helper, opens a writable database, runs one replace or
 * query, and closes it. The primary keys make replace() overwrite an existing row instead of
 * adding a second one.
 */
package com.selravan.kids.extra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The map screen's data kept per user: the watches' last step counts and the chosen map type.
 */
public class DB extends SQLiteOpenHelper {
	private DB(Context context) {
		super(context.getApplicationContext(), "map.db", null, 1);
	}

	/**
	 * Creates a new helper on the application context for every call and opens it writable, reads
	 * included.
	 */
	private static SQLiteDatabase db(Context context) {
		return new DB(context).getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE stepcount (userid TEXT, terminalid TEXT, stepcount INTEGER,"
				+ " PRIMARY KEY (userid, terminalid))");
		db.execSQL("CREATE TABLE maptype (userid TEXT PRIMARY KEY, maptype TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void saveStepCount(Context context, String userId, String terminalId, int stepCount) {
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		values.put("terminalid", terminalId);
		values.put("stepcount", stepCount);
		SQLiteDatabase db = db(context);
		db.replace("stepcount", null, values);
		db.close();
	}

	/** The last step count read for the watch, "0" before any. */
	public static String getStepCount(Context context, String userId, String terminalId) {
		// The INTEGER column comes back as text. Without a row, the default "0" is returned.
		// String.valueOf turns a null userId into the text "null", so a value is still bound.
		return read(context, "SELECT stepcount FROM stepcount WHERE userid = ? AND terminalid = ?",
				new String[] { String.valueOf(userId), terminalId }, "0");
	}

	public static void setMapType(Context context, String userId, String mapType) {
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		values.put("maptype", mapType);
		SQLiteDatabase db = db(context);
		db.replace("maptype", null, values);
		db.close();
	}

	/** "2D", "3D" or "SATELLITE"; "2D" before any choice. */
	public static String getMapType(Context context, String userId) {
		return read(context, "SELECT maptype FROM maptype WHERE userid = ?", new String[] { String.valueOf(userId) }, "2D");
	}

	private static String read(Context context, String sql, String[] args, String defValue) {
		SQLiteDatabase db = db(context);
		Cursor cursor = db.rawQuery(sql, args);
		try {
			// Only the first column of the first row is read. The finally block closes the cursor
			// and the database even when reading throws.
			return cursor.moveToFirst() ? cursor.getString(0) : defValue;
		} finally {
			cursor.close();
			db.close();
		}
	}
}
