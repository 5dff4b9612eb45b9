package com.obmenix.isxc.login;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.usergroup.IUser;
import com.netbotz.net.url.Http;

import java.net.PasswordAuthentication;
import java.util.List;

/**
 * The ISX Central server the client is logged in to, and the logged in user.
 */
public final class ServerConnectionData {
	private static final String REALM = "NetBotz Appliance"; //$NON-NLS-1$

	private static final ServerConnectionData INSTANCE = new ServerConnectionData();

	private volatile Host host;
	private volatile IUser user;

	private ServerConnectionData() {
	}

	public static ServerConnectionData getInstance() {
		return INSTANCE;
	}

	/**
	 * Records the server and the user after a successful login.
	 */
	public synchronized void login(Host server, IUser user) {
		this.host = server;
		this.user = user;
	}

	public Host getHost() {
		return host;
	}

	public IUser getUser() {
		return user;
	}

	/**
	 * @return true if the logged in user is a server administrator
	 */
	public boolean isAdministrator() {
		IUser u = user;
		return u != null && u.isAdmin();
	}

	/**
	 * Registers the given credentials for HTTP requests to the host.
	 */
	public void addCredentials(Host host, List<PasswordAuthentication> auths) {
		for (PasswordAuthentication auth : auths) {
			Http.addAuthentication(host.getHostString(), host.getPort(), REALM, auth.getUserName(),
					new String(auth.getPassword()));
		}
	}

	/**
	 * Drops the credentials registered for the host.
	 */
	public void removeCredentials(Host host) {
		Http.removeAuthentication(host.getHostString(), host.getPort());
	}
}
