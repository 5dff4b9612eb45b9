/* Stand-in for the NetBotz client library (com.netbotz): what one HTTP request carries. */
package com.netbotz.net.url;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpHints {
	/** Mode of a request whose answer is a stream that stays open. */
	public static final short MODE_STREAM = 1;

	private final URL url;
	private final List<String[]> parameters = new ArrayList<String[]>();
	private short mode;
	private HttpRequest httpRequest;
	private boolean forceAuthentication;

	public HttpHints(URL url) {
		this.url = url;
	}

	public URL getURL() {
		return url;
	}

	public void addParameter(String name, Object value) {
		parameters.add(new String[] { name, String.valueOf(value) });
	}

	public List<String[]> getParameters() {
		return parameters;
	}

	public void setMode(short mode) {
		this.mode = mode;
	}

	public short getMode() {
		return mode;
	}

	public void setHttpRequest(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	public void setForceAuthentication(boolean forceAuthentication) {
		this.forceAuthentication = forceAuthentication;
	}

	public boolean isForceAuthentication() {
		return forceAuthentication;
	}
}
