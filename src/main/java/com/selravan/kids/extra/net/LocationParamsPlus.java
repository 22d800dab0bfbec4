/*
 * Builds the locationplus request, type 1039, for several watches at once. The terminal ids are
 * written as a JSON array of escaped strings.
 */
package com.selravan.kids.extra.net;

public class LocationParamsPlus extends Params {
	private String userkey;
	private String[] terminalids;

	public LocationParamsPlus(String userkey, String[] terminalids) {
		super("locationplus");
		this.userkey = userkey;
		this.terminalids = terminalids;
	}

	@Override
	public int getType() {
		return 1039;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(string(userkey)).append("\",");
		builder.append("\"").append("terminalids").append("\":[");
		for (int i = 0; i < terminalids.length; i++) {
			// Commas go only between items. An empty array yields "terminalids":[], and two ids
			// yield ["a","b"].
			if (i > 0) {
				builder.append(",");
			}
			builder.append("\"").append(string(terminalids[i])).append("\"");
		}
		builder.append("]");
	}
}
