package com.obmenix.isxc.surveillance.model;

/**
 * Listener for notification of updates to the surveillance model.
 * 
 *  
 */
public interface ISurveillanceListener {

	/**
	 * notification of update to model values
	 */
	public void surveillanceUpdate();

}
