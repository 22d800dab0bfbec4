/*
 * Builds the savefamily request text from the user key, user id and terminal id. It then adds a
 * family array with one object per contact, holding a 1-based idx, the name passed through
 * string() and the number. Everything is appended to the builder inherited from Params.
 */
package com.selravan.kids.extra.net;

import com.selravan.kids.extra.swipelistview.PhoneContact;

public class SaveFamilyParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private PhoneContact[] family;

	public SaveFamilyParams(String userkey, String userid, String terminalid, PhoneContact[] family) {
		super("savefamily");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.family = family;
	}

	@Override
	public int getType() {
		return 1016;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",")
		.append("\"").append("userid").append("\":\"").append(userid).append("\",") 
		.append("\"").append("terminalid").append("\":\"").append(terminalid).append("\",")
		.append("\"family\":[");
		// idx counts from 1 in array order, so the first contact gets 1 and the third gets 3.
		int idx = 1;
		for(PhoneContact contact : family){
			builder.append("{\"idx\":")
			.append(idx++).append(",")
			.append("\"").append("phonename").append("\":\"").append(string(contact.name)).append("\",")
			.append("\"").append("phonenumber").append("\":\"").append(contact.number).append("\"},");
		}
		// Each entry ends with a comma, and the last one is removed: two contacts give
		// [{"idx":1,…},{"idx":2,…}]. With no contacts the removal is skipped, so the '[' survives
		// and the array is []. family must be non-null for the loop.
		if (family.length > 0) {
			builder.deleteCharAt(builder.length() - 1);// 删除最后一个','
		}
		builder.append("]");
	}
}
