package com.selravan.kids.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in backend's commands of one part of the app: the account's push log, which the
 * message center's sync reads (follow results and requests, fence alerts, SOS, low battery and
 * charge notices), as GuardianShipLog; each record of "pushlog" (by userid) is handed out once.
 */
class PushCommands {
	static void register(Map<String, BackendServer.Command> commands) {
		commands.put("getguardianshiplog", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				JsonObject user = state.user("userkey", State.string(request, "userkey"));
				if (user == null) {
					return State.fail(2, "not logged in");
				}
				JsonObject result = new JsonObject();
				JsonArray authpass = new JsonArray();
				JsonArray authphone = new JsonArray();
				JsonArray pushmaps = new JsonArray();
				result.add("authpass", authpass);
				result.add("authphone", authphone);
				result.add("pushmaps", pushmaps);
				JsonObject logs = state.data.getAsJsonObject("pushlog");
				String userId = user.get("userid").getAsString();
				if (!logs.has(userId)) {
					return State.ok(result);
				}
				Map<String, JsonObject> current = new HashMap<String, JsonObject>();
				for (JsonElement e : logs.getAsJsonArray(userId)) {
					JsonObject record = e.getAsJsonObject();
					if (record.has("fetched")) {
						continue;
					}
					record.addProperty("fetched", true);
					String kind = record.get("kind").getAsString();
					JsonObject out = record.deepCopy();
					out.remove("kind");
					out.remove("fetched");
					if (kind.equals("authpass")) {
						authpass.add(out);
						continue;
					}
					if (kind.equals("authphone")) {
						authphone.add(out);
						continue;
					}
					// one pushmaps entry per watch, a new one when its SOS or its time (low battery, charge) is taken
					String terminalId = record.get("terminalid").getAsString();
					JsonObject map = current.get(terminalId);
					if (map == null || !kind.equals("pushfencing") && map.has(kind.equals("sosmsg") ? kind : "time")) {
						map = new JsonObject();
						map.addProperty("terminalid", terminalId);
						JsonObject terminal = state.terminal(terminalId);
						map.addProperty("userterminalname", terminal == null ? terminalId : terminal.get("name").getAsString());
						map.add("pushfencing", new JsonArray());
						pushmaps.add(map);
						current.put(terminalId, map);
					}
					out.remove("terminalid");
					if (kind.equals("pushfencing")) {
						map.getAsJsonArray("pushfencing").add(out);
					} else if (kind.equals("sosmsg")) {
						map.add("sosmsg", out);
					} else {
						map.addProperty(kind, true);
						map.addProperty("time", out.get("time").getAsString());
					}
				}
				return State.ok(result);
			}
		});
	}
}
