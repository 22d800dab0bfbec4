package com.selravan.kids.server;

import java.util.Map;

/**
 * The stand-in backend's commands of one part of the app.
 */
class ServiceCommands {
	static void register(Map<String, BackendServer.Command> commands) {
	}
}
