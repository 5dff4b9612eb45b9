/* Stand-in for the NetBotz client library (com.netbotz): a surveillance camera and its settings. */
package com.netbotz.surveillance.model;

import com.netbotz.camera.SurveillanceCameraSettings;

import java.io.Serializable;

public class SurveillanceCamera implements Serializable {
	private static final long serialVersionUID = 1L;
	private final SurveillanceDevice device;
	private final String uid;
	private SurveillanceCameraSettings settings;

	public SurveillanceCamera(SurveillanceDevice device, String uid, SurveillanceCameraSettings settings) {
		this.device = device;
		this.uid = uid;
		this.settings = settings;
	}

	public SurveillanceDevice getSurveillanceDevice() {
		return device;
	}

	public String getUid() {
		return uid;
	}

	public String getLabel() {
		return device.getCamera().getLabel();
	}

	public SurveillanceCameraSettings getSurveillanceCameraSettings() {
		return settings;
	}

	public void setSurveillanceCameraSettings(SurveillanceCameraSettings settings) {
		this.settings = settings;
	}
}
