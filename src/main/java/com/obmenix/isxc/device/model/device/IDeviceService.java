package com.obmenix.isxc.device.model.device;

import com.obmenix.isxc.device.model.device.camera.IProcessCameraImage;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.Collection;
import java.util.List;

/**
 * The client's device model: the server, its appliances and their devices.
 */
public interface IDeviceService {

	public void addBotModelListener(IBotModelListener listener);

	public void removeBotModelListener(IBotModelListener listener);

	/**
	 * @return the device standing for the ISX Central server
	 */
	public Device getServer();

	/**
	 * @return the appliance the device belongs to
	 */
	public Device getParentBot(Device device);

	/**
	 * @return the devices in the given groups
	 */
	public Collection<Device> getDeviceListFromGroup(List<DeviceGroup> groups);

	/**
	 * Loads the current picture of a REST camera and hands it to the processor.
	 *
	 * @return true if a picture was loaded
	 */
	public boolean loadImageFromRestCamera(String uid, IProcessCameraImage processor);

	/**
	 * Loads the current picture of a camera from its appliance in the given
	 * mode and hands it to the processor.
	 *
	 * @return true if a picture was loaded
	 */
	public boolean loadImageFromCamera(Host botHost, String uid, String cameraModeId, IProcessCameraImage processor);
}
