/*
 * Builds the userread request, whose body names the account by its key and id.
 */
package com.selravan.kids.extra.net;

public class UserReadParams extends Params {
	private String userkey;
	private String userid;

	public UserReadParams(String userkey, String userid) {
		super("userread");
		this.userkey = userkey;
		this.userid = userid;
	}

	@Override
	public int getType() {
		return 1045;
	}

	@Override
	protected void serialize() {
		// Writes two JSON members separated by a comma, without the surrounding braces.
		builder.append("\"").append("userkey").append("\":\"").append(string(userkey)).append("\",");
		builder.append("\"").append("userid").append("\":\"").append(string(userid)).append("\"");
	}
}
