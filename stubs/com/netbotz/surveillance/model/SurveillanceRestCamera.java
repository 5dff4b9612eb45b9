/* Stand-in for the NetBotz client library (com.netbotz): a surveillance camera of a REST appliance. */
package com.netbotz.surveillance.model;

import com.netbotz.camera.SurveillanceCameraSettings;

public class SurveillanceRestCamera extends SurveillanceCamera {
	private static final long serialVersionUID = 1L;

	public SurveillanceRestCamera(SurveillanceRestDevice device, String uid, SurveillanceCameraSettings settings) {
		super(device, uid, settings);
	}
}
