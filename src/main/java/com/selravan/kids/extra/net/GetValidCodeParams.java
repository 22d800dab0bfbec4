/*
 * Builds the getvalidcode request, type 1000, holding only the username. For example, "a"
 * serializes to {"cmd":"getvalidcode","username":"a"}.
 */
package com.selravan.kids.extra.net;

public class GetValidCodeParams extends Params {
	private String username;

	public GetValidCodeParams(String username) {
		super("getvalidcode");
		this.username = username;
	}

	@Override
	public int getType() {
		return 1000;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("username").append("\":\"").append(string(username)).append("\"");
	}
}
