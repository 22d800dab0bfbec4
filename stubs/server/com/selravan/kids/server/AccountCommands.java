package com.selravan.kids.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

/**
 * The stand-in backend's account commands: verification codes, register, login, the account's
 * watches and their icons, and the watch's family, monitor and SOS numbers.
 */
class AccountCommands {
	private static final SecureRandom random = new SecureRandom();

	static void register(Map<String, BackendServer.Command> commands) {
		commands.put("getvalidcode", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				String username = State.string(request, "username");
				if (username == null || username.isEmpty()) {
					return State.fail(1, "username missing");
				}
				if (state.user("username", username) != null) {
					return State.fail(2, "username exists");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				codes(state).addProperty(username, code);
				System.out.println("SMS to " + username + ": verification code " + code);
				return State.ok(null);
			}
		});
		commands.put("register", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				String username = State.string(request, "username");
				String password = State.string(request, "userpwd");
				if (username == null || password == null || password.isEmpty()) {
					return State.fail(1, "username or password missing");
				}
				if (state.user("username", username) != null) {
					return State.fail(2, "username exists");
				}
				JsonObject codes = codes(state);
				String code = State.string(request, "validcode");
				if (!codes.has(username) || !codes.get(username).getAsString().equals(code)) {
					return State.fail(6, "wrong verification code");
				}
				codes.remove(username);
				int max = 0;
				for (JsonElement e : state.users()) {
					max = Math.max(max, Integer.parseInt(e.getAsJsonObject().get("userid").getAsString()));
				}
				String userId = String.valueOf(max + 1);
				JsonObject user = new JsonObject();
				user.addProperty("username", username);
				user.addProperty("password", password);
				user.addProperty("userid", userId);
				user.addProperty("userkey", "k" + userId);
				user.addProperty("products", "2");
				user.add("terminals", new JsonArray());
				state.users().add(user);
				return State.ok(null);
			}
		});
		commands.put("login", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				JsonObject user = state.user("username", State.string(request, "username"));
				if (user == null || !user.get("password").getAsString().equals(State.string(request, "password"))) {
					return State.fail(1, "wrong username or password");
				}
				JsonObject result = new JsonObject();
				result.add("userid", user.get("userid"));
				result.add("userkey", user.get("userkey"));
				result.add("products", user.get("products"));
				return State.ok(result);
			}
		});
		commands.put("terminallist", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				JsonObject user = state.user("userkey", State.string(request, "userkey"));
				if (user == null || !user.get("userid").getAsString().equals(State.string(request, "userid"))) {
					return State.fail(3, "not logged in");
				}
				JsonArray list = new JsonArray();
				for (JsonElement id : user.getAsJsonArray("terminals")) {
					JsonObject terminal = state.terminal(id.getAsString());
					JsonObject item = new JsonObject();
					item.add("terminalid", terminal.get("terminalid"));
					item.add("userterminalid", terminal.get("userterminalid"));
					JsonObject icon = new JsonObject();
					icon.addProperty("fencing", count(terminal, "fencing"));
					icon.addProperty("alarm", count(terminal, "alarm"));
					icon.addProperty("silence", count(terminal, "silence"));
					item.add("icon", icon);
					list.add(item);
				}
				return State.ok(list);
			}
		});
		commands.put("queryuserterminalinfo", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				JsonObject user = state.user("userkey", State.string(request, "userkey"));
				if (user == null || !request.has("userterminalids")) {
					return State.fail(3, "not logged in");
				}
				JsonArray wanted = request.getAsJsonArray("userterminalids");
				JsonArray list = new JsonArray();
				for (JsonElement id : user.getAsJsonArray("terminals")) {
					JsonObject terminal = state.terminal(id.getAsString());
					if (wanted.contains(terminal.get("userterminalid"))) {
						JsonObject item = new JsonObject();
						for (String field : new String[] {"terminalid", "name", "mobile", "gender", "expire"}) {
							item.add(field, terminal.get(field));
						}
						list.add(item);
					}
				}
				return State.ok(list);
			}
		});
		commands.put("downloadicon", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				JsonObject terminal = byUserTerminalId(request, state);
				if (terminal == null) {
					return State.fail(3, "no such watch");
				}
				if (!terminal.has("icon")) {
					return State.fail(5, "the watch has no icon");
				}
				JsonObject result = new JsonObject();
				result.add("icon", terminal.get("icon"));
				return State.ok(result);
			}
		});
		numberList(commands, "savefamily", "family");
		numberList(commands, "savemonitornumber", "monitor");
		numberList(commands, "savesos", "sos");
	}

	/** A command that replaces the watch's list of numbers under field with the request's. */
	private static void numberList(Map<String, BackendServer.Command> commands, String cmd, final String field) {
		commands.put(cmd, new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				JsonObject user = state.user("userkey", State.string(request, "userkey"));
				JsonObject terminal = state.ownedTerminal(request, State.string(request, "terminalid"));
				if (terminal == null || !user.get("userid").getAsString().equals(State.string(request, "userid"))) {
					return State.fail(3, "no such watch");
				}
				if (!request.has(field) || !request.get(field).isJsonArray()) {
					return State.fail(1, field + " missing");
				}
				JsonArray numbers = new JsonArray();
				for (JsonElement e : request.getAsJsonArray(field)) {
					JsonObject contact = e.getAsJsonObject();
					String number = State.string(contact, "phonenumber");
					if (number == null || !number.matches("\\+?\\d{3,20}")) {
						return State.fail(7, "bad phone number " + number);
					}
					JsonObject kept = new JsonObject();
					kept.add("idx", contact.get("idx"));
					kept.add("phonename", contact.get("phonename"));
					kept.addProperty("phonenumber", number);
					numbers.add(kept);
				}
				terminal.add(field, numbers);
				return State.ok(null);
			}
		});
	}

	/** The verification codes sent, by number. */
	private static JsonObject codes(State state) {
		if (!state.data.has("validcodes")) {
			state.data.add("validcodes", new JsonObject());
		}
		return state.data.getAsJsonObject("validcodes");
	}

	private static int count(JsonObject terminal, String field) {
		return terminal.has(field) && terminal.get(field).isJsonArray() ? terminal.getAsJsonArray(field).size() : 0;
	}

	private static JsonObject byUserTerminalId(JsonObject request, State state) {
		JsonObject user = state.user("userkey", State.string(request, "userkey"));
		if (user == null) {
			return null;
		}
		String userTerminalId = State.string(request, "userterminalid");
		for (JsonElement id : user.getAsJsonArray("terminals")) {
			JsonObject terminal = state.terminal(id.getAsString());
			if (terminal.get("userterminalid").getAsString().equals(userTerminalId)) {
				return terminal;
			}
		}
		return null;
	}
}
