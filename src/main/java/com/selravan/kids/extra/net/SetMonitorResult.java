package com.selravan.kids.extra.net;

public class SetMonitorResult {
	/** 0 when the watch calls back, else it cannot (powered off). */
	public int state;
}
