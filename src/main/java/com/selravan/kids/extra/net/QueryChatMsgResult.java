/*
 * Lists one terminal's image and voice messages; each entry holds a category, a long time and a
 * message id.
 */
package com.selravan.kids.extra.net;

import java.util.List;

public class QueryChatMsgResult {
	public String terminalid;

	public List<Img> img;

	public List<Voice> voice;

	public static class Img {
		public int category; // 图片类别
		public long time; // 消息时间
		public String msgid; // 消息ID

	}

	public static class Voice {
		public int category; // 声音类别
		public long time; // 消息时间
		public String msgid; // 消息ID
	}
}
