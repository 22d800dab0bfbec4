/*
 * Builds the getnewapp request, type 1047, from an app type, a version code and a channel. For
 * example, 2, "5" and "x" serialize to
 * {"cmd":"getnewapp","apptype":2,"versioncode":"5","channel":"x"}.
 */
package com.selravan.kids.extra.net;

public class GetNewAppParams extends Params {
	private int apptype;
	private String versioncode;
	private String channel;

	public GetNewAppParams(int apptype, String versioncode, String channel) {
		super("getnewapp");
		this.apptype = apptype;
		this.versioncode = versioncode;
		this.channel = channel;
	}

	@Override
	public int getType() {
		return 1047;
	}

	@Override
	protected void serialize() {
		// apptype is written as a bare number, and the other two as escaped strings.
		builder.append("\"").append("apptype").append("\":").append(apptype).append(",");
		builder.append("\"").append("versioncode").append("\":\"").append(string(versioncode)).append("\",");
		builder.append("\"").append("channel").append("\":\"").append(string(channel)).append("\"");
	}
}
