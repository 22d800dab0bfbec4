/*
 * Exposes the push tables of push.db to ContentResolver callers, mapping each URI's last path
 * segment to the table of the same name. Reads go through PushDbHelper's readable database and
 * writes through its writable one. Any write that changes at least one row notifies observers of
 * baseUri, so a single observer hears about every table.
 */
package com.selravan.kids.extra.push;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * The push messages of push.db (PushDbHelper), one table behind each URI. Every change notifies
 * baseUri, which the message center and the map screen observe.
 */
public class MyContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.selravan.kids.yc.push";
	public static final Uri baseUri = Uri.parse("content://" + AUTHORITY);
	/**
	 * Same URI as baseUri; it names no table, so query or any write on it throws.
	 */
	public static final Uri CONTENT_URI = baseUri;

	public static final Uri authPassUri = Uri.withAppendedPath(baseUri, "authpass");
	public static final Uri authPhoneUri = Uri.withAppendedPath(baseUri, "authphone");
	public static final Uri ownerChangeUri = Uri.withAppendedPath(baseUri, "ownerchange");
	public static final Uri kickUserUri = Uri.withAppendedPath(baseUri, "kickuser");
	public static final Uri chargerUri = Uri.withAppendedPath(baseUri, "ischager");
	public static final Uri lowBatteryUri = Uri.withAppendedPath(baseUri, "islowbat");
	public static final Uri pushFencingUri = Uri.withAppendedPath(baseUri, "pushfencing");
	public static final Uri sosMsgUri = Uri.withAppendedPath(baseUri, "sosmsg");
	public static final Uri detachNoticeUri = Uri.withAppendedPath(baseUri, "detachnotice");

	/** The categories the map screen counts unread rows of (detach notices: PushDataQueries.countUnread). */
	public static final Uri MESSAGE_URI = authPhoneUri;
	public static final Uri NOTICE_URI = ownerChangeUri;
	public static final Uri ALARM_URI = lowBatteryUri;
	public static final Uri FENCE_URI = pushFencingUri;
	public static final Uri SOS_URI = sosMsgUri;
	public static final Uri POWER_URI = chargerUri;
	public static final Uri SYSTEM_URI = kickUserUri;

	/**
	 * The only accepted table names; any other last segment is rejected by table(), including a
	 * row id appended the way insert's returned URI has one.
	 */
	private static final List<String> TABLES = Arrays.asList("authpass", "authphone", "ownerchange", "kickuser",
			"ischager", "islowbat", "pushfencing", "sosmsg", "detachnotice");

	@Override
	public boolean onCreate() {
		// Nothing to set up here; the database helper is fetched on each call.
		return true;
	}

	private static String table(Uri uri) {
		String table = uri.getLastPathSegment();
		if (!TABLES.contains(table)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}

	private void notifyChange() {
		// Always notifies baseUri, whichever table changed.
		getContext().getContentResolver().notifyChange(baseUri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No grouping or having; the selection and its arguments are passed through as given.
		return PushDbHelper.getInstance(getContext()).getReadableDatabase()
				.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.selravan." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = PushDbHelper.getInstance(getContext()).getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure; then no notification is sent and the caller
		// gets null.
		if (id < 0) {
			return null;
		}
		notifyChange();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = PushDbHelper.getInstance(getContext()).getWritableDatabase().delete(table(uri), selection, selectionArgs);
		// A delete or update that matches no row sends no notification.
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = PushDbHelper.getInstance(getContext()).getWritableDatabase()
				.update(table(uri), values, selection, selectionArgs);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}
}
