/*
 * Builds the login request, type 1002, from a username and password. Both are escaped, and a null
 * value becomes an empty string.
 */
package com.selravan.kids.extra.net;

public class LoginParams extends Params {
	private String username;
	private String password;

	public LoginParams(String username, String password) {
		super("login");
		this.username = username;
		this.password = password;
	}

	@Override
	public int getType() {
		return 1002;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("username").append("\":\"").append(string(username)).append("\",");
		builder.append("\"").append("password").append("\":\"").append(string(password)).append("\"");
	}
}
