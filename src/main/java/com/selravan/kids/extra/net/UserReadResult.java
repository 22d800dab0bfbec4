package com.selravan.kids.extra.net;

public class UserReadResult {

	/** The account was removed from a watch's member list. */
	public static class KickUser {
		public String terminalid;
		public String imei;
		public String time;
	}
}
