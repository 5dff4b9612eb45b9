/* Stand-in for the NetBotz client library (com.netbotz): the credentials of an appliance, handed out by the server. */
package com.netbotz.model.devices;

import java.io.Serializable;

public class BotAuthentication implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String user;
	private final String password;

	public BotAuthentication(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
