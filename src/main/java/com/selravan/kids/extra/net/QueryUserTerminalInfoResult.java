package com.selravan.kids.extra.net;

/**
 * A watch's details as the account sees them.
 */
public class QueryUserTerminalInfoResult {
	public String terminalid;
	public String name;
	public String mobile;
	public int gender;
	public String expire;
}
