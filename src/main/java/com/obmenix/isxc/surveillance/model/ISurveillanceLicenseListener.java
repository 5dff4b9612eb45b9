package com.obmenix.isxc.surveillance.model;

import com.obmenix.isxc.license.LicenseKey;

/**
 * Listener for notification of updates to surveillance license keys. The
 * {@link #surveillanceLicenseUpdated(LicenseKey)} method provides the license
 * key pertaining to the surveillance license that is updated on the server/device.
 * 
 * 
 */
public interface ISurveillanceLicenseListener {

	/**
	 * Notification if the surveillance license has been updated. A license key
	 * object will be provided if a valid license exists otherwise a null object
	 * will be provided.
	 * 
	 * @param licenseKey
	 *            the updated camera license key, or null if no valid license
	 *            exists.
	 */
	public void surveillanceLicenseUpdated(LicenseKey licenseKey);

}
