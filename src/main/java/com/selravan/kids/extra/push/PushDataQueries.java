package com.selravan.kids.extra.push;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.selravan.kids.activity.SecurityActivity;
import com.selravan.kids.extra.net.UserReadResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads of push.db's later tables (detachnotice, kickuser) through MyContentProvider.
 */
public class PushDataQueries {

	/** The watch's detach notices for the user, as message center rows of type 9. */
	public static List<SecurityActivity.MessageItem> queryNoticeMessages(ContentResolver resolver, String userId,
			String terminalId) {
		List<SecurityActivity.MessageItem> result = new ArrayList<SecurityActivity.MessageItem>();
		Cursor c = resolver.query(MyContentProvider.detachNoticeUri,
				new String[] { "_id", "isread", "userterminalname", "time", "date", "origilng", "origilat" },
				"terminalid = ? and userid = ?", new String[] { terminalId, userId }, null);
		if (c != null) {
			while (c.moveToNext()) {
				SecurityActivity.MessageItem msg = new SecurityActivity.MessageItem();
				msg.type = 9;
				msg.id = c.getString(0);
				msg.isRead = c.getInt(1);
				msg.text = c.getString(2);
				msg.time = c.getString(3);
				msg.timestamp = c.getLong(4);
				msg.originLng = c.getInt(5);
				msg.originLat = c.getInt(6);
				result.add(msg);
			}
			c.close();
		}
		return result;
	}

	/** The watch's unread detach notices for the user. */
	public static int countUnread(ContentResolver resolver, String userId, String terminalId) {
		return countUnread(resolver, MyContentProvider.detachNoticeUri, userId, terminalId);
	}

	/** The watch's unread rows for the user, behind a content URI of push.db. */
	public static int countUnread(ContentResolver resolver, Uri uri, String userId, String terminalId) {
		Cursor c = resolver.query(uri, new String[] { "_id" }, "terminalid = ? and userid = ? and isread = 0",
				new String[] { terminalId, userId }, null);
		if (c == null) {
			return 0;
		}
		int count = c.getCount();
		c.close();
		return count;
	}

	/** The watches the user was removed from, as recorded in kickuser. */
	public static List<UserReadResult.KickUser> getKickUsers(ContentResolver resolver, String userId) {
		List<UserReadResult.KickUser> result = new ArrayList<UserReadResult.KickUser>();
		Cursor c = resolver.query(MyContentProvider.kickUserUri, new String[] { "terminalid", "imei", "time" },
				"userid = ?", new String[] { userId }, "_id");
		if (c != null) {
			while (c.moveToNext()) {
				UserReadResult.KickUser kick = new UserReadResult.KickUser();
				kick.terminalid = c.getString(0);
				kick.imei = c.getString(1);
				kick.time = c.getString(2);
				result.add(kick);
			}
			c.close();
		}
		return result;
	}

	public static void deleteKickUsers(ContentResolver resolver, String userId) {
		resolver.delete(MyContentProvider.kickUserUri, "userid = ?", new String[] { userId });
	}
}
