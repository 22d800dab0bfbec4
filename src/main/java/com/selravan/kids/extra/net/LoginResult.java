package com.selravan.kids.extra.net;

public class LoginResult {
	public String userid;
	public String userkey;
	/** The kind of watch the account adds: "1" by IMEI, "2" by CID, else the plain add screen. */
	public String products;
}
