/*
 * Opens push.db through PushDbHelper once to learn the current tables. Then, for versions 2, 3 and
 * 4, it builds an old database by hand with fewer tables and that version number. Reopening it
 * through the helper must give the same sorted table names and version 5.
 */
package com.selravan.kids.extra.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selravan.kids.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushDbHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void freshAndUpgradedDatabasesHaveTheSameTables() throws Exception {
		List<String> fresh = tablesAfterOpening();
		assertEquals(10, fresh.size());
		// the tables each older version had: 2 lacks kickuser and chat, 3 lacks chat, 4 lacks detachnotice
		String[][] missing = { { "kickuser", "chat", "detachnotice" }, { "chat", "detachnotice" }, { "detachnotice" } };
		for (int version = 2; version <= 4; version++) {
			context.deleteDatabase("push.db");
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("push.db"), null);
			for (String table : fresh) {
				// missing is indexed by version minus 2, so version 3 leaves out chat and
				// detachnotice.
				if (!Arrays.asList(missing[version - 2]).contains(table)) {
					// Tables get only an _id column, so this checks which tables the upgrade
					// creates, not their columns.
					old.execSQL("CREATE TABLE " + table + "(_id integer primary key autoincrement)");
				}
			}
			// The stored version is what makes the helper upgrade from this number when it reopens
			// the file.
			old.setVersion(version);
			old.close();
			assertEquals("from version " + version, fresh, tablesAfterOpening());
		}
	}

	private List<String> tablesAfterOpening() throws Exception {
		Backend.newPushDb();
		SQLiteDatabase db = PushDbHelper.getInstance(context).getWritableDatabase();
		// android_metadata is added by Android and sqlite_sequence by SQLite for AUTOINCREMENT
		// tables, so both are left out; sorting makes the lists comparable whatever the creation
		// order.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null);
		List<String> tables = new ArrayList<String>();
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		assertEquals(5, db.getVersion());
		db.close();
		return tables;
	}
}
