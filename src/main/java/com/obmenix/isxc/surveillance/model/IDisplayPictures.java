package com.obmenix.isxc.surveillance.model;

import com.netbotz.surveillance.model.SurveillanceDevice;

import org.eclipse.swt.graphics.ImageData;

/**
 * Interface for receiving updated pictures.
 * 
 */
public interface IDisplayPictures {

	/**
	 * Function used to update image data.
	 * 
	 * @param cameraId
	 *            the id of the camera
	 * @param device
	 *            the surveillance device of the camera
	 * @param imageData
	 *            resulting image
	 */
	public void updateImageData(String cameraId, SurveillanceDevice device, ImageData imageData);

}
