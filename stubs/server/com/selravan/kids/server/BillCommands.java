package com.selravan.kids.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The stand-in backend's commands of one part of the app: the watch's SIM bill queries. Each
 * watch's SIM ("sim" by terminal id) has its balance (cxye) and traffic (cxll) query commands,
 * the operator number they are texted to, its balance and remaining traffic, and the queries
 * sent and not yet answered ("pending").
 */
class BillCommands {
	static void register(Map<String, BackendServer.Command> commands) {
		commands.put("getquerysiminfoway", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				String id = State.string(request, "terminalid");
				JsonObject terminal = state.ownedTerminal(request, id);
				if (terminal == null) {
					return State.fail(1, "no such watch");
				}
				JsonObject sim = sim(state, id);
				JsonObject result = new JsonObject();
				result.addProperty("cxye", sim.get("cxye").getAsString());
				result.addProperty("cxll", sim.get("cxll").getAsString());
				result.addProperty("number", sim.get("number").getAsString());
				result.addProperty("phone", terminal.get("mobile").getAsString());
				return State.ok(result);
			}
		});
		commands.put("updatequerysiminfoway", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				String id = State.string(request, "terminalid");
				if (state.ownedTerminal(request, id) == null) {
					return State.fail(1, "no such watch");
				}
				JsonObject sim = sim(state, id);
				for (String field : new String[] { "cxye", "cxll", "number" }) {
					String value = State.string(request, field);
					sim.addProperty(field, value == null ? "" : value);
				}
				return State.ok(null);
			}
		});
		// The watch texts the traffic's command (0 balance, 1 traffic) to the operator number.
		commands.put("getcheckbillcmd", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				String id = State.string(request, "terminalid");
				if (state.ownedTerminal(request, id) == null) {
					return State.fail(1, "no such watch");
				}
				JsonObject sim = sim(state, id);
				int traffic = request.has("traffic") ? request.get("traffic").getAsInt() : 0;
				if (sim.get(traffic == 0 ? "cxye" : "cxll").getAsString().isEmpty()
						|| sim.get("number").getAsString().isEmpty()) {
					return State.fail(3, "no query command set");
				}
				sim.getAsJsonArray("pending").add(traffic);
				return State.ok(null);
			}
		});
		// The operator's reply to each pending query, made from the SIM's balance or traffic;
		// each reply is handed out once.
		commands.put("getbillcmding", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				String id = State.string(request, "terminalid");
				if (state.ownedTerminal(request, id) == null) {
					return State.fail(1, "no such watch");
				}
				JsonObject sim = sim(state, id);
				JsonArray sms = new JsonArray();
				for (JsonElement pending : sim.getAsJsonArray("pending")) {
					boolean balance = pending.getAsInt() == 0;
					JsonObject reply = new JsonObject();
					reply.addProperty("smsbody", "【" + sim.get("number").getAsString() + "】"
							+ sim.get(balance ? "cxye" : "cxll").getAsString()
							+ (balance ? "：您的账户余额为" + sim.get("balance").getAsString() + "元。"
									: "：您本月剩余流量" + sim.get("traffic").getAsString() + "MB。"));
					sms.add(reply);
				}
				sim.add("pending", new JsonArray());
				JsonObject result = new JsonObject();
				result.add("sms", sms);
				return State.ok(result);
			}
		});
	}

	/** The watch's SIM, with empty settings for a watch that has none seeded. */
	static JsonObject sim(State state, String terminalId) {
		JsonObject sims = state.data.getAsJsonObject("sim");
		if (!sims.has(terminalId)) {
			JsonObject sim = new JsonObject();
			for (String field : new String[] { "cxye", "cxll", "number", "balance", "traffic" }) {
				sim.addProperty(field, "");
			}
			sims.add(terminalId, sim);
		}
		JsonObject sim = sims.getAsJsonObject(terminalId);
		if (!sim.has("pending")) {
			sim.add("pending", new JsonArray());
		}
		return sim;
	}
}
