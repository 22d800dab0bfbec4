package com.selravan.kids.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * The stand-in backend's map commands: a watch's last fix, several watches' fixes, locating a
 * watch (a new fix near the last one after the watch's "locatedelay", one second unless set), its
 * track, its step count and the monitor call. Times are the backend's (GMT+8); the seed's times
 * are of the current day.
 */
class MapCommands {
	static final long LOCATE_DELAY = 1000;
	private static final Random random = new Random();

	static void register(Map<String, BackendServer.Command> commands) {
		commands.put("location", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				String terminalId = State.string(request, "terminalid");
				if (state.ownedTerminal(request, terminalId) == null) {
					return State.fail(1, "no such watch");
				}
				return State.ok(fix(state, terminalId));
			}
		});
		commands.put("locationplus", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				JsonArray result = new JsonArray();
				for (JsonElement id : request.getAsJsonArray("terminalids")) {
					if (state.ownedTerminal(request, id.getAsString()) != null) {
						result.add(fix(state, id.getAsString()));
					}
				}
				return State.ok(result);
			}
		});
		commands.put("locate", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				String terminalId = State.string(request, "terminalid");
				if (state.ownedTerminal(request, terminalId) == null) {
					return State.fail(1, "no such watch");
				}
				JsonObject watch = watch(state, terminalId);
				if (watch.get("online").getAsInt() != 1) {
					return State.fail(2, "the watch is off");
				}
				if (!watch.has("locateat")) {
					long delay = watch.has("locatedelay") ? watch.get("locatedelay").getAsLong() : LOCATE_DELAY;
					watch.addProperty("locateat", System.currentTimeMillis() + delay);
				}
				return State.ok(null);
			}
		});
		commands.put("querystepcount", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				String terminalId = State.string(request, "terminalid");
				if (state.ownedTerminal(request, terminalId) == null) {
					return State.fail(1, "no such watch");
				}
				JsonObject result = new JsonObject();
				result.add("stepcount", watch(state, terminalId).get("stepcount"));
				return State.ok(result);
			}
		});
		commands.put("setmonitor", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				String terminalId = State.string(request, "terminalid");
				if (state.ownedTerminal(request, terminalId) == null) {
					return State.fail(1, "no such watch");
				}
				System.out.println("watch " + terminalId + " calls " + State.string(request, "phone") + " back");
				JsonObject result = new JsonObject();
				result.addProperty("state", watch(state, terminalId).get("online").getAsInt() == 1 ? 0 : 1);
				return State.ok(result);
			}
		});
		commands.put("locus", new BackendServer.Command() {
			@Override
			public JsonObject handle(JsonObject request, State state) {
				String terminalId = State.string(request, "terminalid");
				if (state.ownedTerminal(request, terminalId) == null) {
					return State.fail(1, "no such watch");
				}
				String start = State.string(request, "starttime");
				String end = State.string(request, "endtime");
				boolean withBaseStations = request.get("locustype").getAsInt() == 0;
				String today = format("yyyyMMdd", System.currentTimeMillis());
				JsonArray result = new JsonArray();
				for (JsonElement e : watch(state, terminalId).getAsJsonArray("track")) {
					JsonObject point = e.getAsJsonObject();
					String time = today + point.get("time").getAsString().replace(":", "");
					if (time.compareTo(start) < 0 || time.compareTo(end) > 0
							|| (!withBaseStations && point.get("positionmethod").getAsInt() == 2)) {
						continue;
					}
					JsonObject locus = new JsonObject();
					locus.addProperty("dateTime", format("yyyy-MM-dd", System.currentTimeMillis()) + " "
							+ point.get("time").getAsString());
					locus.add("baidulat", point.get("baidulat"));
					locus.add("baidulng", point.get("baidulng"));
					locus.add("positionmethod", point.get("positionmethod"));
					locus.add("address", point.get("address"));
					result.add(locus);
				}
				return State.ok(result);
			}
		});
	}

	private static JsonObject watch(State state, String terminalId) {
		return state.data.getAsJsonObject("map").getAsJsonObject(terminalId);
	}

	/** The watch's last fix; when a locate's delay has passed, first a new fix near it. */
	private static JsonObject fix(State state, String terminalId) {
		JsonObject watch = watch(state, terminalId);
		JsonObject fix = watch.getAsJsonObject("fix");
		long now = System.currentTimeMillis();
		if (!fix.has("datetime")) {
			fix.addProperty("datetime", format("yyyy-MM-dd", now) + " " + fix.get("time").getAsString());
		}
		if (watch.has("locateat") && watch.get("locateat").getAsLong() <= now) {
			watch.remove("locateat");
			fix.addProperty("baidulat", fix.get("baidulat").getAsInt() + random.nextInt(1001) - 500);
			fix.addProperty("baidulng", fix.get("baidulng").getAsInt() + random.nextInt(1001) - 500);
			fix.addProperty("datetime", format("yyyy-MM-dd HH:mm:ss", now));
		}
		JsonObject result = new JsonObject();
		result.addProperty("terminalid", terminalId);
		result.add("baidulat", fix.get("baidulat"));
		result.add("baidulng", fix.get("baidulng"));
		result.add("address", fix.get("address"));
		result.add("positionmethod", fix.get("positionmethod"));
		result.add("battery", watch.get("battery"));
		result.add("curdatetime", fix.get("datetime"));
		result.add("datetime", fix.get("datetime"));
		return result;
	}

	private static String format(String pattern, long time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return format.format(new Date(time));
	}
}
