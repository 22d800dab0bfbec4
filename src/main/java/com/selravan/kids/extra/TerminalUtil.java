package com.selravan.kids.extra;

import android.content.Context;
import android.net.Uri;

import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;
import com.selravan.kids.extra.net.TerminalListResult;
import com.selravan.kids.extra.push.PushDataQueries;

/**
 * Reads about the account's watches from AppConfig.
 */
public class TerminalUtil {

	/** The watch's name, or its id while its details are not loaded. */
	public static String getName(String terminalId) {
		QueryUserTerminalInfoResult info = AppConfig.terminalInfoMap.get(terminalId);
		return info == null || info.name == null ? terminalId : info.name;
	}

	/** 1 boy, 2 girl, 0 not known. */
	public static int getGender(String terminalId) {
		QueryUserTerminalInfoResult info = AppConfig.terminalInfoMap.get(terminalId);
		return info == null ? 0 : info.gender;
	}

	public static int getGenderByUserTerminalId(String userTerminalId) {
		for (TerminalListResult terminal : AppConfig.terminalList) {
			if (userTerminalId.equals(terminal.userterminalid)) {
				return getGender(terminal.terminalid);
			}
		}
		return 0;
	}

	/** The id the watch's icon is kept under: its userterminalid. */
	public static String getTerminalIconId(String terminalId) {
		for (TerminalListResult terminal : AppConfig.terminalList) {
			if (terminal.terminalid.equals(terminalId)) {
				return terminal.userterminalid;
			}
		}
		return null;
	}

	/** The watch's unread rows, for the logged-in user, behind a content URI of push.db. */
	public static int countUnread(Context context, String terminalId, Uri uri) {
		return PushDataQueries.countUnread(context.getContentResolver(), uri, String.valueOf(AppConfig.userId),
				terminalId);
	}
}
