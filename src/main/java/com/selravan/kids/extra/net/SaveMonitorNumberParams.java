package com.selravan.kids.extra.net;

import com.selravan.kids.extra.swipelistview.PhoneContact;

/**
 * Builds the savemonitornumber request text: user key, user id and terminal id, then a monitor
 * array of contacts, each with a 1-based idx, name through string() and number.
 */
public class SaveMonitorNumberParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private PhoneContact[] monitor;

	public SaveMonitorNumberParams(String userkey, String userid, String terminalid, PhoneContact[] monitor) {
		super("savemonitornumber");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.monitor = monitor;
	}

	@Override
	public int getType() {
		return 1020;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",")
		.append("\"").append("userid").append("\":\"").append(userid).append("\",") 
		.append("\"").append("terminalid").append("\":\"").append(terminalid).append("\",")
		.append("\"monitor\":[");
		// Numbering follows array order starting at 1, so three contacts get idx 1, 2 and 3.
		int idx = 1;
		for(PhoneContact contact : monitor){
			builder.append("{\"idx\":")
			.append(idx++).append(",")
			.append("\"").append("phonename").append("\":\"").append(string(contact.name)).append("\",")
			.append("\"").append("phonenumber").append("\":\"").append(contact.number).append("\"},");
		}
		// Drops the comma after the last entry. With an empty array nothing is deleted, so the
		// opening '[' stays and monitor is []. A null array would throw in the loop above.
		if (monitor.length > 0) {
			builder.deleteCharAt(builder.length() - 1);// 删除最后一个','
		}
		builder.append("]");
	}
}
