package com.selravan.kids.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the watch company's backend, which is not ours and cannot be had. It answers the
 * app's requests on 127.0.0.1:11645 in the wire format of nav.RemoteQueryClient (4-byte big-endian
 * length, then UTF-8 JSON {"cmd":...}; answer {"code","desc","result"}), from a state seeded by
 * seed.json beside it and changed by the requests.
 */
public class BackendServer {
	public static final int PORT = 11645;
	private static BackendServer running;

	final Map<String, Command> commands = new HashMap<String, Command>();
	State state = State.seed();
	private ServerSocket serverSocket;

	/** One command: answers a request from the state. */
	public interface Command {
		JsonObject handle(JsonObject request, State state);
	}

	public BackendServer() {
		AccountCommands.register(commands);
		MapCommands.register(commands);
		PushCommands.register(commands);
		BillCommands.register(commands);
		WatchCommands.register(commands);
		ServiceCommands.register(commands);
	}

	/** The server of this process, started once and reseeded on each call. */
	public static synchronized BackendServer restart() throws IOException {
		if (running == null) {
			running = new BackendServer();
			running.listen();
		}
		running.state = State.seed();
		return running;
	}

	public State state() {
		return state;
	}

	void listen() throws IOException {
		serverSocket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "backend");
		thread.setDaemon(true);
		thread.start();
	}

	void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			byte[] answer = answer(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(answer.length);
			out.write(answer);
			out.flush();
			socket.close();
		} catch (IOException e) {
			System.err.println("backend: " + e);
		}
	}

	/** The answer to one request text. */
	public String answer(String text) {
		JsonObject request = JsonParser.parseString(text).getAsJsonObject();
		String cmd = request.has("cmd") ? request.get("cmd").getAsString() : "";
		Command command = commands.get(cmd);
		if (command == null) {
			return State.fail(404, "unknown command " + cmd).toString();
		}
		synchronized (state) {
			return command.handle(request, state).toString();
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		BackendServer server = new BackendServer();
		server.listen();
		System.out.println("backend stand-in listening on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}
}
