package com.selravan.kids.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in backend's data: users and watches, as seed.json gives them and the requests change
 * them.
 */
public class State {
	/** The whole data: "users" (array) and "terminals" (by terminal id). */
	public final JsonObject data;

	State(JsonObject data) {
		this.data = data;
	}

	static State seed() {
		return new State(JsonParser.parseReader(new InputStreamReader(
				State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject());
	}

	public JsonArray users() {
		return data.getAsJsonArray("users");
	}

	/** The user whose field has the value, or null. */
	public JsonObject user(String field, String value) {
		for (JsonElement e : users()) {
			JsonObject user = e.getAsJsonObject();
			if (user.has(field) && user.get(field).getAsString().equals(value)) {
				return user;
			}
		}
		return null;
	}

	/** The watch, or null. */
	public JsonObject terminal(String terminalId) {
		JsonObject terminals = data.getAsJsonObject("terminals");
		return terminalId == null || !terminals.has(terminalId) ? null : terminals.getAsJsonObject(terminalId);
	}

	/** The watch when the request's userkey owns it, else null. */
	public JsonObject ownedTerminal(JsonObject request, String terminalId) {
		JsonObject user = user("userkey", string(request, "userkey"));
		if (user == null) {
			return null;
		}
		for (JsonElement id : user.getAsJsonArray("terminals")) {
			if (id.getAsString().equals(terminalId)) {
				return terminal(terminalId);
			}
		}
		return null;
	}

	public static String string(JsonObject request, String field) {
		return request.has(field) && !request.get(field).isJsonNull() ? request.get(field).getAsString() : null;
	}

	public static JsonObject ok(JsonElement result) {
		JsonObject answer = fail(0, "ok");
		if (result != null) {
			answer.add("result", result);
		}
		return answer;
	}

	public static JsonObject fail(int code, String desc) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		answer.addProperty("desc", desc);
		return answer;
	}
}
