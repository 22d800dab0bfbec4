/*
 * Process-wide state held in plain static fields: the server and build settings, the logged-in
 * account, the account's watches with their cached details and configs, and screen sizes. Nothing
 * here is saved, so a new process starts again from these initial values.
 */
package com.selravan.kids.extra;

import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;
import com.selravan.kids.extra.net.TerminalConfigResult;
import com.selravan.kids.extra.net.TerminalListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's settings and the account's state while it runs.
 */
public class AppConfig {
	/** The backend's host; RemoteQueryClient connects to it on port 11645. */
	public static String serverHost = "127.0.0.1";
	public static String customVersion = "";
	public static String region = "中国";
	public static String navAppName;

	public static boolean isLogin;
	public static String userId;
	public static String userKey;
	public static String userName;

	public static List<TerminalListResult> terminalList = new ArrayList<TerminalListResult>();
	/**
	 * Keyed by terminalid; TerminalUtil reads watch names and genders from it.
	 */
	public static Map<String, QueryUserTerminalInfoResult> terminalInfoMap = new HashMap<String, QueryUserTerminalInfoResult>();
	public static Map<String, TerminalConfigResult> terminalConfigMap = new HashMap<String, TerminalConfigResult>();
	public static TerminalListResult currentTerminal;
	public static boolean terminalListChanged;
	public static boolean terminalInfoChanged;
	public static boolean firstResume = true;

	public static String defaultIcon;
	public static String maleIcon;
	public static String femaleIcon;

	public static int screenWidth;
	public static int screenHeight;
	public static int contentWidth;
}
