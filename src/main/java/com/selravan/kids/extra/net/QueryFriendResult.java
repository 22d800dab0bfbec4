/*
 * Holds a friend list, each friend carrying id, relation and phone number strings.
 */
package com.selravan.kids.extra.net;

import java.util.List;

public class QueryFriendResult {
	public List<Friend> friends;

	public static class Friend {
		public String friendid;
		public String relation;
		public String phonenumber;
	}
}
