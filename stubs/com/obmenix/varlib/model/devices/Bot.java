/* Stand-in for the maker's varlib library: a NetBotz appliance ("bot") reached at a host. */
package com.obmenix.varlib.model.devices;

import com.obmenix.isxc.util.Host;

public class Bot extends Device {
	private static final long serialVersionUID = 1L;

	private final Host host;
	private final String model;

	public Bot(String id, String label, Host host, String model) {
		super(id, label);
		this.host = host;
		this.model = model;
	}

	public Host getHost() {
		return host;
	}

	public String getModel() {
		return model;
	}
}
