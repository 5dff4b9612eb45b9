package com.obmenix.isxc.eventsystem;

/**
 * Holds the session the server gave this client for its events.
 */
public final class ServerEventHandler {
	private static final ServerEventHandler INSTANCE = new ServerEventHandler();

	private volatile String sessionId;

	private ServerEventHandler() {
	}

	public static ServerEventHandler getInstance() {
		return INSTANCE;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
