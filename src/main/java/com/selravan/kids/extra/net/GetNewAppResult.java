package com.selravan.kids.extra.net;

/**
 * The newest app: its download url (null when the app is up to date) and version.
 */
public class GetNewAppResult {
	public String url;
	public String ver;
}
