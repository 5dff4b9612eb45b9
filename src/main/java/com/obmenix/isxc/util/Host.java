package com.obmenix.isxc.util;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A server or appliance address: host name and HTTP port.
 */
public class Host implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String hostName;
	private final int port;

	public Host(String hostName, int port) {
		this.hostName = hostName;
		this.port = port;
	}

	public String getHostName() {
		return hostName;
	}

	/**
	 * @return the host as given, used as key for HTTP authentication
	 */
	public String getHostString() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	/**
	 * @param path
	 *            the absolute path on this host
	 * @return the http URL of the path on this host
	 */
	public URL createURL(String path) throws MalformedURLException {
		return new URL("http", hostName, port, path); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return hostName + ":" + port; //$NON-NLS-1$
	}
}
