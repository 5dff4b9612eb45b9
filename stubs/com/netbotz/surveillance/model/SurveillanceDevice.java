/* Stand-in for the NetBotz client library (com.netbotz): a camera as the surveillance model knows it: its id, pod, appliance and camera device. */
package com.netbotz.surveillance.model;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

import java.io.Serializable;

public class SurveillanceDevice implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String cameraId;
	private final Pod pod;
	private final Bot bot;
	private final Device camera;

	public SurveillanceDevice(String cameraId, Pod pod, Bot bot, Device camera) {
		this.cameraId = cameraId;
		this.pod = pod;
		this.bot = bot;
		this.camera = camera;
	}

	public String getCameraId() {
		return cameraId;
	}

	public Pod getPod() {
		return pod;
	}

	public Bot getBot() {
		return bot;
	}

	public Device getCamera() {
		return camera;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SurveillanceDevice && ((SurveillanceDevice) obj).cameraId.equals(cameraId);
	}

	@Override
	public int hashCode() {
		return cameraId.hashCode();
	}
}
