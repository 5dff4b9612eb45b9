/* Stand-in for the NetBotz client library (com.netbotz): executes HttpHints over java.net, with basic authentication per host. */
package com.netbotz.net.url;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Http {
	private static final Map<String, List<String>> AUTHENTICATIONS = new ConcurrentHashMap<String, List<String>>();

	private Http() {
	}

	public static void addAuthentication(String host, int port, String realm, String user, String password) {
		String token = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		AUTHENTICATIONS.computeIfAbsent(host + ":" + port, k -> new ArrayList<String>()).add(token);
	}

	public static void removeAuthentication(String host, int port) {
		AUTHENTICATIONS.remove(host + ":" + port);
	}

	/**
	 * Runs the request. Credentials registered for the host are sent at once when the hints force
	 * authentication, else after the host asks for them; each is tried in turn.
	 */
	public static HttpResult execute(HttpHints hints) {
		List<String> tokens = AUTHENTICATIONS.get(hints.getURL().getHost() + ":" + hints.getURL().getPort());
		int next = 0;
		String token = hints.isForceAuthentication() && tokens != null && !tokens.isEmpty() ? tokens.get(next++) : null;
		while (true) {
			HttpResult result = execute(hints, token);
			if (result.getStatus() != HttpURLConnection.HTTP_UNAUTHORIZED || tokens == null || next >= tokens.size()) {
				return result;
			}
			result.close();
			token = tokens.get(next++);
		}
	}

	private static HttpResult execute(HttpHints hints, String token) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) hints.getURL().openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(hints.getMode() == HttpHints.MODE_STREAM ? 0 : 30000);
			if (token != null) {
				connection.setRequestProperty("Authorization", "Basic " + token);
			}
			HttpRequest request = hints.getHttpRequest();
			if (request != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", request.getContentType());
				if (request.getContentLength() < 0) {
					connection.setChunkedStreamingMode(4096);
				} else {
					connection.setFixedLengthStreamingMode(request.getContentLength());
				}
				try (OutputStream out = connection.getOutputStream()) {
					request.write(out);
				}
			} else if (!hints.getParameters().isEmpty()) {
				StringBuilder form = new StringBuilder();
				for (String[] parameter : hints.getParameters()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(parameter[0], StandardCharsets.UTF_8)).append('=')
							.append(URLEncoder.encode(parameter[1], StandardCharsets.UTF_8));
				}
				byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			int status = connection.getResponseCode();
			InputStream input = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new HttpResult(connection, status, input);
		} catch (IOException e) {
			if (connection != null) {
				connection.disconnect();
			}
			return new HttpResult(null, -1, null);
		}
	}
}
