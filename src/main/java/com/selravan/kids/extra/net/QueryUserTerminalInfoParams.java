/*
 * Builds the queryuserterminalinfo request, type 1036, for a list of user-terminal ids.
 */
package com.selravan.kids.extra.net;

public class QueryUserTerminalInfoParams extends Params {
	private String userkey;
	private String[] userterminalids;

	public QueryUserTerminalInfoParams(String userkey, String[] userterminalids) {
		super("queryuserterminalinfo");
		this.userkey = userkey;
		this.userterminalids = userterminalids;
	}

	@Override
	public int getType() {
		return 1036;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(string(userkey)).append("\",");
		builder.append("\"").append("userterminalids").append("\":[");
		// Commas go only between ids, so one id "a" gives ["a"] and an empty array gives [].
		for (int i = 0; i < userterminalids.length; i++) {
			if (i > 0) {
				builder.append(",");
			}
			builder.append("\"").append(string(userterminalids[i])).append("\"");
		}
		builder.append("]");
	}
}
