package com.selravan.kids;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.PrefUtil;
import com.selravan.kids.extra.net.TerminalListResult;
import com.selravan.kids.server.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Test support: the in-process backend stand-in, the seeded account's login, and waiting for the
 * app's worker threads.
 */
public class Backend {
	public static final String USERNAME = "13800138000";
	public static final String PASSWORD = "123456";

	/** Starts the stand-in (once per process) with its seeded state. */
	public static BackendServer start() throws Exception {
		return BackendServer.restart();
	}

	/** What a login of the seeded account leaves behind, as LoginActivity keeps it; no watch read yet. */
	public static void loggedIn() {
		Context context = RuntimeEnvironment.getApplication();
		AppConfig.isLogin = true;
		AppConfig.userId = "1001";
		AppConfig.userKey = "k1001";
		PrefUtil.putString(context, "username", USERNAME);
		PrefUtil.putString(context, "password", PASSWORD);
		PrefUtil.putString(context, "userid", AppConfig.userId);
		PrefUtil.putString(context, "userkey", AppConfig.userKey);
		PrefUtil.putString(context, "products", "2");
		AppConfig.terminalList = new ArrayList<TerminalListResult>();
		AppConfig.terminalInfoMap.clear();
		AppConfig.terminalConfigMap.clear();
		AppConfig.currentTerminal = null;
	}

	/** Runs the main looper until the condition holds, while worker threads answer; fails after 10 s. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in 10 s");
	}
}
