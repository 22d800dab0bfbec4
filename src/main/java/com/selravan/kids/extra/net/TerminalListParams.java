/*
 * Builds the terminallist request, type 1004, asking for the watches of the user given by userkey
 * and userid.
 */
package com.selravan.kids.extra.net;

public class TerminalListParams extends Params {
	private String userkey;
	private String userid;

	public TerminalListParams(String userkey, String userid) {
		super("terminallist");
		this.userkey = userkey;
		this.userid = userid;
	}

	@Override
	public int getType() {
		return 1004;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(string(userkey)).append("\",");
		builder.append("\"").append("userid").append("\":\"").append(string(userid)).append("\"");
	}
}
