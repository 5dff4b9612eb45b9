package com.obmenix.isxc.device.model.group;

import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.Collection;

/**
 * Told when device groups are added, removed or updated.
 */
public interface IDeviceGroupModelListener {

	public void deviceGroupAdded(DeviceGroup group);

	public void deviceGroupRemoved(DeviceGroup group);

	/**
	 * @param devicesAdded
	 *            the ids of the devices added to the group
	 * @param devicesRemoved
	 *            the ids of the devices removed from the group
	 */
	public void deviceGroupUpdated(DeviceGroup group, Collection<String> devicesAdded, Collection<String> devicesRemoved);
}
