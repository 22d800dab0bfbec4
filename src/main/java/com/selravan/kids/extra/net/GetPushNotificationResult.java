/*
 * Holds a push-count reply: a total plus, for each terminal id, separate terminal, chat, img and
 * user counts.
 */
package com.selravan.kids.extra.net;

import java.util.List;

public class GetPushNotificationResult {
	public int totalcount;
	public List<MessageCount> terminallist;

	public static class MessageCount {
		public String terminalid;
		public int terminalcount;
		public int chatcount;
		public int imgcount;
		public int usercount;
	}
}
