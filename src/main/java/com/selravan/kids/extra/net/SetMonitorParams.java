/*
 * Builds the setmonitor request, type 1061, which carries the user, the watch and the phone
 * number. All four values are escaped strings.
 */
package com.selravan.kids.extra.net;

public class SetMonitorParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private String phone;

	public SetMonitorParams(String userkey, String userid, String terminalid, String phone) {
		super("setmonitor");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.phone = phone;
	}

	@Override
	public int getType() {
		return 1061;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(string(userkey)).append("\",");
		builder.append("\"").append("userid").append("\":\"").append(string(userid)).append("\",");
		builder.append("\"").append("terminalid").append("\":\"").append(string(terminalid)).append("\",");
		// phone comes last and gets no trailing comma before the closing brace.
		builder.append("\"").append("phone").append("\":\"").append(string(phone)).append("\"");
	}
}
