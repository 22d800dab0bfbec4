package com.selravan.kids.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in backend's service commands: a watch's config, the newest app (its file served over
 * HTTP on a loopback port of this process, at the url the answer gives) and the account's removals
 * from watches' member lists. Seed keys: "configs" (by terminal id), "app" (versioncode, ver),
 * "kicks" (by userid: terminalid, imei, time).
 */
class ServiceCommands {
	/** The files the HTTP side serves, by path. */
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private static HttpServer http;

	static void register(Map<String, BackendServer.Command> commands) {
		commands.put("terminalconfig", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				String terminalId = State.string(request, "terminalid");
				JsonObject configs = state.data.getAsJsonObject("configs");
				if (state.ownedTerminal(request, terminalId) == null) {
					return State.fail(3, "no such watch");
				}
				if (!configs.has(terminalId)) {
					return State.fail(5, "the watch has no config");
				}
				JsonObject config = configs.getAsJsonObject(terminalId).deepCopy();
				config.addProperty("terminalid", terminalId);
				return State.ok(config);
			}
		});
		commands.put("getnewapp", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				JsonObject app = state.data.getAsJsonObject("app");
				int asked;
				try {
					asked = Integer.parseInt(State.string(request, "versioncode"));
				} catch (NumberFormatException e) {
					return State.fail(1, "versioncode missing");
				}
				JsonObject result = new JsonObject();
				if (app.get("versioncode").getAsInt() > asked) {
					String ver = app.get("ver").getAsString();
					String path = "/app/" + ver + ".apk";
					try {
						result.addProperty("url", "http://127.0.0.1:" + serve(path,
								("kids watch app " + ver + ", version code " + app.get("versioncode").getAsInt())
										.getBytes(StandardCharsets.UTF_8)) + path);
					} catch (IOException e) {
						return State.fail(500, "cannot serve the file: " + e);
					}
					result.addProperty("ver", ver);
				}
				return State.ok(result);
			}
		});
		commands.put("userread", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				JsonObject user = state.user("userkey", State.string(request, "userkey"));
				if (user == null || !user.get("userid").getAsString().equals(State.string(request, "userid"))) {
					return State.fail(3, "not logged in");
				}
				JsonObject kicks = state.data.getAsJsonObject("kicks");
				String userId = user.get("userid").getAsString();
				JsonArray list = new JsonArray();
				if (kicks.has(userId)) {
					for (JsonElement kick : kicks.getAsJsonArray(userId)) {
						list.add(kick.deepCopy());
					}
					// read once: the records are the user's unread notices
					kicks.add(userId, new JsonArray());
				}
				return State.ok(list);
			}
		});
	}

	/** Publishes the file at path and returns the HTTP port, starting the HTTP side on first use. */
	private static synchronized int serve(String path, byte[] content) throws IOException {
		files.put(path, content);
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					byte[] body = files.get(exchange.getRequestURI().getPath());
					if (body == null) {
						exchange.sendResponseHeaders(404, -1);
					} else {
						exchange.sendResponseHeaders(200, body.length);
						OutputStream out = exchange.getResponseBody();
						out.write(body);
						out.close();
					}
					exchange.close();
				}
			});
			http.start();
		}
		return http.getAddress().getPort();
	}
}
