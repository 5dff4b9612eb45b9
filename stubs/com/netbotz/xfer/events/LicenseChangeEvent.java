/* Stand-in for the NetBotz client library (com.netbotz): the server's word that the licence changed. */
package com.netbotz.xfer.events;

import com.netbotz.event.EventChannelEvent;
import com.obmenix.isxc.license.LicenseKey;

public class LicenseChangeEvent extends EventChannelEvent {
	private static final long serialVersionUID = 1L;
	private final LicenseKey license;

	/** @param license the new licence key, null when none is valid */
	public LicenseChangeEvent(Object source, LicenseKey license) {
		super(source);
		this.license = license;
	}

	public LicenseKey getLicense() {
		return license;
	}
}
