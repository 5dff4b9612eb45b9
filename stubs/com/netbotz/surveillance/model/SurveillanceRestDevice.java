/* Stand-in for the NetBotz client library (com.netbotz): a camera reached through a REST appliance. */
package com.netbotz.surveillance.model;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

public class SurveillanceRestDevice extends SurveillanceDevice {
	private static final long serialVersionUID = 1L;

	public SurveillanceRestDevice(String cameraId, Pod pod, Bot bot, Device camera) {
		super(cameraId, pod, bot, camera);
	}
}
