/*
 * Builds the location request, type 1008, for one watch, identified by userkey and terminalid.
 */
package com.selravan.kids.extra.net;

public class LocationParams extends Params {
	private String userkey;
	private String terminalid;

	public LocationParams(String userkey, String terminalid) {
		super("location");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1008;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(string(userkey)).append("\",");
		// The last field has no trailing comma, because Params.toString appends the closing brace
		// right after it.
		builder.append("\"").append("terminalid").append("\":\"").append(string(terminalid)).append("\"");
	}
}
