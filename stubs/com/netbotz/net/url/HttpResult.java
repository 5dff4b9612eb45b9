/* Stand-in for the NetBotz client library (com.netbotz): the answer to one HTTP request. */
package com.netbotz.net.url;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResult {
	private final HttpURLConnection connection;
	private final int status;
	private final InputStream input;

	HttpResult(HttpURLConnection connection, int status, InputStream input) {
		this.connection = connection;
		this.status = status;
		this.input = input;
	}

	public boolean isSuccess() {
		return status >= 200 && status < 300;
	}

	public int getStatus() {
		return status;
	}

	public InputStream getInputStream() {
		return input;
	}

	/** @return the whole answer, or null when there is none */
	public byte[] getResult() throws IOException {
		return input == null ? null : input.readAllBytes();
	}

	public void close() {
		try {
			if (input != null) {
				input.close();
			}
		} catch (IOException e) {
			// already closed
		}
		if (connection != null) {
			connection.disconnect();
		}
	}
}
