package com.obmenix.isxc.surveillance.model;

import com.netbotz.surveillance.model.SurveillanceCamera;

public class SurveillanceHelper {
	protected SurveillanceHelper() {
	}


	/**
	 * Converts the camera's idle timeout from milliseconds to seconds.
	 */
	public static int getIdleTimeoutInSeconds(SurveillanceCamera camera) {
		int timeoutMs = camera.getSurveillanceCameraSettings().getIdleTimeout();
		return timeoutMs / 1000;
	}

}
