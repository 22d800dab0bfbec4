/*
 * Common code and description fields of an answer.
 */
package com.selravan.kids.network.response;

public class BasicResult {
	public int code;
	public String desc;
}
