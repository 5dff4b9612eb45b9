package com.obmenix.isxc.device.model.device.camera;

import com.netbotz.camera.CameraMode;
import com.netbotz.surveillance.model.SurveillanceCamera;

import java.util.Collection;

/**
 * The client's cameras.
 */
public interface ICameraService {

	/** The 640x480 picture mode. */
	public static final CameraMode MODE_VGA = new CameraMode("VGA", "640x480", 640, 480); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @return the surveillance cameras known to the client
	 */
	public Collection<SurveillanceCamera> getCameras();
}
