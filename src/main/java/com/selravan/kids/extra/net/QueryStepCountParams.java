/*
 * Builds the querystepcount request, type 1050, asking for one watch's step count by userkey and
 * terminalid.
 */
package com.selravan.kids.extra.net;

public class QueryStepCountParams extends Params {
	private String userkey;
	private String terminalid;

	public QueryStepCountParams(String userkey, String terminalid) {
		super("querystepcount");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1050;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(string(userkey)).append("\",");
		builder.append("\"").append("terminalid").append("\":\"").append(string(terminalid)).append("\"");
	}
}
