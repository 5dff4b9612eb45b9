package com.obmenix.isxc.device.model.group;

import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.List;
import java.util.Map;

/**
 * The client's device groups.
 */
public interface IDeviceGroupService {

	public void addDeviceGroupModelListener(IDeviceGroupModelListener listener);

	public void removeDeviceGroupModelListener(IDeviceGroupModelListener listener);

	/**
	 * @param device
	 *            the device
	 * @param parentBot
	 *            the appliance the device belongs to
	 * @return each group holding the device (or its appliance) once
	 */
	public List<DeviceGroup> getAllUniqueGroupsContainingDevice(Device device, Device parentBot);

	/**
	 * @return all groups by id
	 */
	public Map<String, DeviceGroup> getGroups();

	/**
	 * @return the group and the groups below it
	 */
	public List<DeviceGroup> buildGroupList(DeviceGroup group);
}
