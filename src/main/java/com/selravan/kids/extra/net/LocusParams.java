/*
 * Builds the locus request, type 1009, for a watch's track between starttime and endtime. The
 * times are sent as the escaped strings they were given, and locustype is sent as a number.
 */
package com.selravan.kids.extra.net;

public class LocusParams extends Params {
	private String userkey;
	private String terminalid;
	private String starttime;
	private String endtime;
	private int locustype;

	public LocusParams(String userkey, String terminalid, String starttime, String endtime, int locustype) {
		super("locus");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.starttime = starttime;
		this.endtime = endtime;
		this.locustype = locustype;
	}

	@Override
	public int getType() {
		return 1009;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(string(userkey)).append("\",");
		builder.append("\"").append("terminalid").append("\":\"").append(string(terminalid)).append("\",");
		builder.append("\"").append("starttime").append("\":\"").append(string(starttime)).append("\",");
		builder.append("\"").append("endtime").append("\":\"").append(string(endtime)).append("\",");
		// locustype is unquoted and comes last, so no comma follows it.
		builder.append("\"").append("locustype").append("\":").append(locustype);
	}
}
