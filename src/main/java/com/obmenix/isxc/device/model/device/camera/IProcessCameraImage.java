package com.obmenix.isxc.device.model.device.camera;

/**
 * Receives a picture loaded from a camera.
 */
public interface IProcessCameraImage {

	/**
	 * @param time
	 *            the time of the picture
	 * @param bytes
	 *            the encoded picture
	 */
	public void processCameraImage(long time, byte[] bytes);
}
