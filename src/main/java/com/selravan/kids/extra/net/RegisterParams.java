/*
 * Builds the register request, type 1001. It is created empty and filled through setters before
 * sending. Any field left unset is serialized as an empty string, because Params.string maps null
 * to "".
 */
package com.selravan.kids.extra.net;

public class RegisterParams extends Params {
	private String username;
	private String validcode;
	private String userpwd;

	public RegisterParams() {
		super("register");
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setValidcode(String validcode) {
		this.validcode = validcode;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	@Override
	public int getType() {
		return 1001;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("username").append("\":\"").append(string(username)).append("\",");
		builder.append("\"").append("validcode").append("\":\"").append(string(validcode)).append("\",");
		builder.append("\"").append("userpwd").append("\":\"").append(string(userpwd)).append("\"");
	}
}
