// Stand-in for the app's own server, which can't be had here: a small JDK-only HTTP server that
// answers POST /ACTION (form fields) from the plain files in its data folder, read on every call:
// settings.json, the settings entries per device type, and users.txt, a user a line
// ("id coins is_active name"). Start: java stubs/server/AppServer.java [data folder]; its port
// is the setting server.port (8080 by default), the one the app asks.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer implements HttpHandler {

	private final Path mDir;

	private AppServer(Path dir) {
		mDir = dir;
	}

	public static HttpServer start(Path dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.getInteger("server.port", 8080)), 0);
		server.createContext("/", new AppServer(dir));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args.length > 0 ? args[0] : "stubs/server"));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2)
				form.put(pair[0], URLDecoder.decode(pair[1], UTF_8));
		}
		String action = exchange.getRequestURI().getPath().substring(1);
		String reply = action.equals("getCurrentVersion") ? Files.readString(mDir.resolve("settings.json")) : answerForUser(action, form);
		byte[] body = (reply == null ? "unknown user or action" : reply).getBytes(UTF_8);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	// A user is {id, coins, is_active, name}; an unknown one, or an unknown action, gets null.
	private String answerForUser(String action, Map<String, String> form) throws IOException {
		Path file = mDir.resolve("users.txt");
		List<String[]> users = new ArrayList<>();
		String[] user = null;
		for (String line : Files.readAllLines(file)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] each = line.trim().split("\\s+", 4);
			users.add(each);
			if (each[0].equals(form.get("user_id")) || each[3].equals(form.get("user_name")))
				user = each;
		}
		switch (action) {
		case "getMyCoins":
			return user == null ? null : "{\"coins\":" + user[1] + ",\"is_active\":\"" + user[2] + "\"}";
		case "login":
			if (user == null && form.containsKey("user_name")) {
				int id = 0;
				for (String[] each : users)
					id = Math.max(id, Integer.parseInt(each[0]));
				user = new String[] { String.valueOf(id + 1), "0", "Y", form.get("user_name") };
				users.add(user);
			}
			break;
		case "setPurchasedFromAdvert":
			if (user != null)
				user[1] = String.valueOf(Integer.parseInt(user[1]) + Integer.parseInt(form.get("reward")));
			break;
		default:
			return null;
		}
		if (user == null)
			return null;
		List<String> lines = new ArrayList<>();
		lines.add("# id coins is_active name");
		for (String[] each : users)
			lines.add(String.join(" ", each));
		Files.write(file, lines);
		String name = user[3].replace("\\", "\\\\").replace("\"", "\\\"");
		return "{\"user_id\":\"" + user[0] + "\",\"user_name\":\"" + name + "\",\"user_coins\":" + user[1] + "}";
	}
}
