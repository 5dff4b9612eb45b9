/*
 * Stand-in for the client's licence service: there is no licence key here, so it always refuses:
 * no key, expired, no licences.
 */
package standin.client;

import com.obmenix.isxc.license.LicenseKey;
import com.obmenix.isxc.settings.model.license.ILicenseService;

public class RefusingLicenseService implements ILicenseService {
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public int getUsedCount() {
		return 0;
	}

	@Override
	public boolean isExpired() {
		return true;
	}

	@Override
	public boolean isTrial() {
		return false;
	}

	@Override
	public LicenseKey getLicenseKey() {
		return null;
	}
}
