/* Stand-in for the maker's varlib library: a device known to the ISX Central server. */
package com.obmenix.varlib.model.devices;

import java.io.Serializable;

public class Device implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String id;
	private String label;

	public Device(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Device other = (Device) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return 31 * getClass().hashCode() + (id == null ? 0 : id.hashCode());
	}
}
