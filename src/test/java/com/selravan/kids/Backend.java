package com.selravan.kids;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.PrefUtil;
import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;
import com.selravan.kids.extra.net.TerminalListResult;
import com.selravan.kids.extra.push.PushDbHelper;
import com.selravan.kids.server.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Test support: the in-process backend stand-in, the seeded account's login, and waiting for the
 * app's worker threads.
 */
public class Backend {
	public static final String USERNAME = "13800138000";
	public static final String PASSWORD = "123456";

	/** Starts the stand-in (once per process) with its seeded state, the app pointed at it. */
	public static BackendServer start() throws Exception {
		AppConfig.serverHost = "127.0.0.1";
		newPushDb();
		return BackendServer.restart();
	}

	/** Each test has a new push.db: PushDbHelper's instance goes with the old one. */
	public static void newPushDb() throws Exception {
		Field instance = PushDbHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** The stand-in, restarted, and AppConfig's watches as the map screen keeps them after loading. */
	public static BackendServer watchesLoaded() throws Exception {
		BackendServer server = start();
		loggedIn();
		for (String id : new String[] { "T1001", "T1002" }) {
			JsonObject terminal = server.state().terminal(id);
			TerminalListResult item = new TerminalListResult();
			item.terminalid = id;
			item.userterminalid = terminal.get("userterminalid").getAsString();
			AppConfig.terminalList.add(item);
			AppConfig.terminalInfoMap.put(id, new Gson().fromJson(terminal, QueryUserTerminalInfoResult.class));
		}
		return server;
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
