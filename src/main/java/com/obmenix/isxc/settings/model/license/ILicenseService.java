package com.obmenix.isxc.settings.model.license;

import com.obmenix.isxc.license.LicenseKey;

/**
 * The surveillance licence of the server.
 */
public interface ILicenseService {

	/**
	 * @return the number of cameras the licence allows
	 */
	public int getCount();

	/**
	 * @return the number of licensed cameras
	 */
	public int getUsedCount();

	public boolean isExpired();

	public boolean isTrial();

	/**
	 * @return the licence key, or null if there is no valid licence
	 */
	public LicenseKey getLicenseKey();
}
