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
	public boolean equals(Object obj) {
		if (obj instanceof Host) {
			Host other = (Host) obj;
			return port == other.port
					&& (hostName == null ? other.hostName == null : hostName.equals(other.hostName));
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (hostName == null ? 0 : hostName.hashCode()) * 31 + port;
	}

	@Override
	public String toString() {
		return hostName + ":" + port; //$NON-NLS-1$
	}
}
