package com.obmenix.isxc.device.model.device;

import com.obmenix.varlib.model.devices.Device;

import java.util.Map;

/**
 * Told when appliances (and their devices) are added to, changed in or removed
 * from the device model.
 */
public interface IBotModelListener {

	/**
	 * @param devices
	 *            the devices by id
	 * @param timestamp
	 *            the time of the change
	 */
	public void botsAdded(Map<String, Device> devices, long timestamp);

	public void botsChanged(Map<String, Device> devices, long timestamp);

	public void botsRemoved(Map<String, Device> devices, long timestamp);
}
