/*
 * Carries a watch's step count as a plain int field.
 */
package com.selravan.kids.extra.net;

public class QueryStepCountResult {
	public int stepcount;
}
