/* Stand-in for the maker's varlib library: a named group of devices, nested under a parent group. */
package com.obmenix.varlib.model.devices;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class DeviceGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private final String parentId;
	private final Set<String> deviceIds = new LinkedHashSet<String>();

	/**
	 * @param parentId the id of the parent group, <code>null</code> for a top group
	 */
	public DeviceGroup(String id, String name, String parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}

	/**
	 * @return the ids of the devices in this group (mutable)
	 */
	public Set<String> getDeviceIds() {
		return deviceIds;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DeviceGroup)) {
			return false;
		}
		DeviceGroup other = (DeviceGroup) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
