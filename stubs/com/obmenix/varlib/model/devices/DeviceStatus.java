/* Stand-in for the maker's varlib library: the reachability status of a device. */
package com.obmenix.varlib.model.devices;

import java.io.Serializable;

public class DeviceStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	private final boolean offline;

	public DeviceStatus(boolean offline) {
		this.offline = offline;
	}

	public boolean isOffline() {
		return offline;
	}
}
