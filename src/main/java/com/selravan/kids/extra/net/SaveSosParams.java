package com.selravan.kids.extra.net;

import com.selravan.kids.extra.swipelistview.PhoneContact;

/**
 * Builds the savesos request text: user key, user id and terminal id, then an sos array where each
 * contact becomes an object with a 1-based idx, name through string() and number.
 */
public class SaveSosParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private PhoneContact[] sos;

	public SaveSosParams(String userkey, String userid, String terminalid, PhoneContact[] sos) {
		super("savesos");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.sos = sos;
	}

	@Override
	public int getType() {
		return 1018;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",")
		.append("\"").append("userid").append("\":\"").append(userid).append("\",") 
		.append("\"").append("terminalid").append("\":\"").append(terminalid).append("\",")
		.append("\"sos\":[");
		// idx starts at 1 and rises by one per contact in array order.
		int idx = 1;
		for(PhoneContact contact : sos){
			builder.append("{\"idx\":")
			.append(idx++).append(",")
			.append("\"").append("phonename").append("\":\"").append(string(contact.name)).append("\",")
			.append("\"").append("phonenumber").append("\":\"").append(contact.number).append("\"},");
		}
		// The loop leaves one trailing comma, which is removed here. An empty sos array skips the
		// deletion, so the text stays [] instead of losing its '['. sos must not be null.
		if (sos.length > 0) {
			builder.deleteCharAt(builder.length() - 1);// 删除最后一个','
		}
		builder.append("]");
	}
}
