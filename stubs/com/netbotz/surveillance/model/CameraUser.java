/* Stand-in for the NetBotz client library (com.netbotz): a session that watches a camera, and whether it holds the camera's lock. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

public class CameraUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String cameraId;
	private final String sessionId;
	private final String user;
	private final String clientHost;
	private final int windowId;
	private final boolean locked;

	public CameraUser(String cameraId, String sessionId, String user, String clientHost, int windowId, boolean locked) {
		this.cameraId = cameraId;
		this.sessionId = sessionId;
		this.user = user;
		this.clientHost = clientHost;
		this.windowId = windowId;
		this.locked = locked;
	}

	public String getCameraId() {
		return cameraId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUser() {
		return user;
	}

	public String getClientHost() {
		return clientHost;
	}

	public int getWindowId() {
		return windowId;
	}

	public boolean isLocked() {
		return locked;
	}
}
