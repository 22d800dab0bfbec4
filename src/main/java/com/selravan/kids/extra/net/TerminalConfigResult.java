package com.selravan.kids.extra.net;

/**
 * A watch's configuration: its work mode and which functions it has (1 = on).
 */
public class TerminalConfigResult {
	public String terminalid;
	public String workmode;
	public int wechat;
	public int pedometer;
	public int wifi;
}
