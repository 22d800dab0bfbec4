package com.selravan.kids.extra.chat;

import android.content.Context;
import android.database.Cursor;

import com.selravan.kids.extra.push.PushDbHelper;

/**
 * The chat table of push.db.
 */
public class ChatMessageDao {

	/** Unread chat messages from the watch to the user. */
	public static int countUnread(Context context, String userId, String terminalId) {
		Cursor c = PushDbHelper.getInstance(context).getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM chat WHERE fromid = ? AND toid = ? AND isread = 0",
				new String[] { terminalId, userId });
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}
}
