/*
 * Keeps each watch's bill texts in one SQLite table, ordered by an autoincrement id so that reads
 * return them in insertion order. Each method opens the database, runs one query or change, and
 * then closes the helper. No connection stays open between calls.
 */
package com.selravan.kids.extra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Database "bill.db": each watch's bill replies, kept as BillMessage JSON texts in arrival order.
 */
public class BillDbHelper extends SQLiteOpenHelper {

	public BillDbHelper(Context context) {
		super(context, "bill.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE bill( _id integer primary key autoincrement,terminalid text,content text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The watch's stored texts, oldest first. */
	public List<String> getBills(String terminalId) {
		List<String> bills = new ArrayList<String>();
		// Sorting on _id returns the oldest text first. A terminal with no rows gives an empty
		// list.
		Cursor cursor = getReadableDatabase().query("bill", new String[] { "content" },
				"terminalid = ?", new String[] { terminalId }, null, null, "_id");
		while (cursor.moveToNext()) {
			bills.add(cursor.getString(0));
		}
		cursor.close();
		close();
		return bills;
	}

	public void saveBills(String terminalId, List<String> bills) {
		SQLiteDatabase db = getWritableDatabase();
		// Each text becomes its own row, and an identical text is stored again as a separate row.
		for (String bill : bills) {
			ContentValues values = new ContentValues();
			values.put("terminalid", terminalId);
			values.put("content", bill);
			db.insert("bill", null, values);
		}
		close();
	}

	public void deleteBill(String terminalId, String bill) {
		// Matches the exact text, so every row of that watch with the same content is removed in
		// one call.
		getWritableDatabase().delete("bill", "terminalid = ? AND content = ?", new String[] { terminalId, bill });
		close();
	}

	public void clearBills(String terminalId) {
		getWritableDatabase().delete("bill", "terminalid = ?", new String[] { terminalId });
		close();
	}
}
