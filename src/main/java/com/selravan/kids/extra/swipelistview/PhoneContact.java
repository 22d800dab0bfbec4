package com.selravan.kids.extra.swipelistview;

/**
 * A name and phone number of a watch's number list.
 */
public class PhoneContact {
	public String name;
	public String number;
}
