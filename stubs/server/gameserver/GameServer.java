// Stand-in for the game's server (not here), on this machine's loopback, port from the setting
// gameserver.port (0: any free port). GET /android/poll.do?timeline=T&token=K answers the
// messages queued for K after T; any other path answers the file served there (the update APK).
// Run by hand: each line "token message" on standard input queues a message.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	private final HttpServer server;
	private final List<String[]> messages = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	public int interval = 200;

	public GameServer() throws IOException {
		int port = Integer.getInteger("gameserver.port", 0);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void queue(String token, String msg) {
		messages.add(new String[] { token, msg });
	}

	public synchronized void serve(String path, byte[] data) {
		files.put(path, data);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = path.equals("/android/poll.do") ? poll(exchange) : files.get(path);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private byte[] poll(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		try {
			JSONArray data = new JSONArray();
			for (int i = Integer.parseInt(query.get("timeline")); i < messages.size(); i++) {
				if (messages.get(i)[0].equals(query.get("token"))) {
					data.put(new JSONObject().put("msg", messages.get(i)[1]).toString());
				}
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			return new JSONObject().put("timeline", messages.size()).put("interval", interval).put("data", data)
					.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer();
		System.out.println("game server stand-in at " + server.address());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] tokenAndMsg = line.split(" ", 2);
			server.queue(tokenAndMsg[0], tokenAndMsg.length > 1 ? tokenAndMsg[1] : "");
		}
	}
}
