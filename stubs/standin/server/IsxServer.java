/*
 * Stand-in for the ISX Central server: a plain HTTP server on this machine (JDK's
 * com.sun.net.httpserver) answering the paths the plug-in's requesters use from the Site data.
 * It starts one Appliance stand-in per NetBotz appliance. The host name and port come from the
 * settings isxc.server.host (default localhost) and isxc.server.port (default 0: any free port).
 */
package standin.server;

import com.netbotz.xfer.Encoder;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.usergroup.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class IsxServer {
	public static final String HOST_SETTING = "isxc.server.host";
	public static final String PORT_SETTING = "isxc.server.port";

	/** Answers one request. */
	public interface Handler {
		void handle(Request request, HttpExchange exchange) throws Exception;
	}

	/** The form parameters of a request, and its body when it is not a form. */
	public static class Request {
		private final Map<String, List<String>> parameters = new HashMap<String, List<String>>();
		public final byte[] body;

		Request(HttpExchange exchange) throws IOException {
			body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			parse(exchange.getRequestURI().getRawQuery());
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parse(String form) {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				parameters.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
			}
		}

		public String get(String name) {
			List<String> values = parameters.get(name);
			return values == null ? null : values.get(0);
		}

		public List<String> all(String name) {
			List<String> values = parameters.get(name);
			return values == null ? Collections.<String> emptyList() : values;
		}

		/** @return the parameter's object, decoded from its XML */
		@SuppressWarnings("unchecked")
		public <T> T xml(String name) {
			String value = get(name);
			return value == null ? null : (T) Encoder.fromXml(value);
		}
	}

	public final Site site;
	public final List<Appliance> appliances = new ArrayList<Appliance>();
	public final LiveRequests live;
	private final HttpServer http;
	private final Host host;

	private IsxServer(String hostName, int port) throws IOException {
		for (int i = 0; i < 2; i++) {
			appliances.add(new Appliance(hostName));
		}
		site = new Site(appliances.get(0).getHost(), appliances.get(1).getHost());
		for (int i = 0; i < appliances.size(); i++) {
			appliances.get(i).attach(site, "bot-" + (i + 1));
		}
		http = HttpServer.create(new InetSocketAddress(hostName, port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		host = new Host(hostName, http.getAddress().getPort());
		on(http, "/nbc/login", (request, exchange) -> login(request, exchange));
		PlaybackRequests.register(this);
		live = LiveRequests.register(this);
		ServerRequests.register(this);
		http.start();
	}

	/** Starts the server on the host and port of the settings. */
	public static IsxServer start() throws IOException {
		return new IsxServer(System.getProperty(HOST_SETTING, "localhost"),
				Integer.getInteger(PORT_SETTING, 0));
	}

	public Host getHost() {
		return host;
	}

	public void stop() {
		http.stop(0);
		for (Appliance appliance : appliances) {
			appliance.stop();
		}
	}

	/** Registers a path of this server. */
	public void on(String path, Handler handler) {
		on(http, path, handler);
	}

	static void on(HttpServer server, String path, Handler handler) {
		server.createContext(path, exchange -> {
			try {
				handler.handle(new Request(exchange), exchange);
			} catch (Exception e) {
				answer(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
	}

	/** The host's login: answers a new session id and the user. */
	private void login(Request request, HttpExchange exchange) throws IOException {
		User user = site.users.get(request.get("user"));
		if (user == null) {
			answer(exchange, 403, new byte[0]);
		} else {
			String session = UUID.randomUUID().toString();
			site.sessions.put(session, user.getUsername());
			answerObjects(exchange, session, user);
		}
	}

	/** Answers 200 with the objects serialized one after the other. */
	public static void answerObjects(HttpExchange exchange, Object... objects) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			for (Object object : objects) {
				out.writeObject(object);
			}
		}
		answer(exchange, 200, bytes.toByteArray());
	}

	public static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Starts a 200 answer whose length is not known, for a stream. */
	public static OutputStream stream(HttpExchange exchange) throws IOException {
		exchange.sendResponseHeaders(200, 0);
		return exchange.getResponseBody();
	}
}
