/*
 * Builds the terminalconfig request, type 1040, asking for one watch's configuration by userkey
 * and terminalid.
 */
package com.selravan.kids.extra.net;

public class TerminalConfigParams extends Params {
	private String userkey;
	private String terminalid;

	public TerminalConfigParams(String userkey, String terminalid) {
		super("terminalconfig");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1040;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(string(userkey)).append("\",");
		builder.append("\"").append("terminalid").append("\":\"").append(string(terminalid)).append("\"");
	}
}
