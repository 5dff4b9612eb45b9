/* Stand-in for the NetBotz client library (com.netbotz): a camera opened for live viewing by one session and window. */
package com.netbotz.surveillance.xfer.settings;

import java.io.Serializable;

public class SurveillanceLiveDevice implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String cameraId;
	private final String sessionId;
	private final int windowId;

	public SurveillanceLiveDevice(String cameraId, String sessionId, int windowId) {
		this.cameraId = cameraId;
		this.sessionId = sessionId;
		this.windowId = windowId;
	}

	public String getCameraId() {
		return cameraId;
	}
}
