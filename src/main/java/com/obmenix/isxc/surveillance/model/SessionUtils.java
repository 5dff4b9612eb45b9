package com.obmenix.isxc.surveillance.model;

import com.obmenix.isxc.eventsystem.ServerEventHandler;

public abstract class SessionUtils {

	private SessionUtils() {
	};

	private static int sessionCount = 0;

	private static synchronized int nextSessionCount() {
		return sessionCount++;
	}

	/**
	 * returns a session id that will be unique to all others in the surveillance model
	 *
	 * @return the server session id followed by a unique counter value
	 */
	public static synchronized String newSessionId() {
		return ServerEventHandler.getInstance().getSessionId() + "_" + nextSessionCount();
	}

}
