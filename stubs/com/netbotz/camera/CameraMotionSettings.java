/* Stand-in for the NetBotz client library (com.netbotz): camera settings sent along with SurveillanceCameraSettings; no member is read here. */
package com.netbotz.camera;

import java.io.Serializable;

public class CameraMotionSettings implements Serializable {
	private static final long serialVersionUID = 1L;
}
