package com.selravan.kids.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * The stand-in backend's commands of one part of the app: the watch's clock.
 */
class WatchCommands {
	static void register(Map<String, BackendServer.Command> commands) {
		// Sets the account's watch to a "yyyy-MM-dd HH:mm" time (kept as its "watchtime").
		commands.put("setwatchtime", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				JsonObject terminal = state.ownedTerminal(request, State.string(request, "terminalid"));
				if (terminal == null) {
					return State.fail(1, "no such watch");
				}
				String time = State.string(request, "time");
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				format.setLenient(false);
				try {
					if (time == null || !time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
						throw new ParseException(time, 0);
					}
					format.parse(time);
				} catch (ParseException e) {
					return State.fail(3, "bad time");
				}
				terminal.addProperty("watchtime", time);
				return State.ok(null);
			}
		});
	}
}
