/*
 * Stand-in for the client's device, device group and camera services, over the server stand-in's
 * site data. Their listeners are told when the site changes.
 */
package standin.client;

import com.netbotz.net.url.Http;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.obmenix.isxc.device.model.device.IBotModelListener;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.model.device.camera.IProcessCameraImage;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.Site;

public class SiteServices implements IDeviceService, IDeviceGroupService, ICameraService {
	private final Site site;

	public SiteServices(Site site) {
		this.site = site;
	}

	@Override
	public void addBotModelListener(IBotModelListener listener) {
		site.botListeners.add(listener);
	}

	@Override
	public void removeBotModelListener(IBotModelListener listener) {
		site.botListeners.remove(listener);
	}

	@Override
	public Device getServer() {
		return site.server;
	}

	@Override
	public Device getParentBot(Device device) {
		return site.getParentBot(device);
	}

	/** @return the devices of the groups, each appliance's pods in its stead */
	@Override
	public Collection<Device> getDeviceListFromGroup(List<DeviceGroup> groups) {
		Set<Device> devices = new LinkedHashSet<Device>();
		for (DeviceGroup group : groups) {
			for (String id : group.getDeviceIds()) {
				for (Pod pod : site.pods.values()) {
					if (pod.getId().equals(id) || site.podBots.get(pod.getId()).equals(id)) {
						devices.add(pod);
					}
				}
			}
		}
		return devices;
	}

	@Override
	public boolean loadImageFromRestCamera(String uid, IProcessCameraImage processor) {
		for (SurveillanceCamera camera : site.cameras.values()) {
			if (camera.getUid().equals(uid)) {
				return loadImageFromCamera(camera.getSurveillanceDevice().getBot().getHost(), uid, "VGA", processor);
			}
		}
		return false;
	}

	/** Fetches a picture of the camera from its appliance and hands it to the processor. */
	@Override
	public boolean loadImageFromCamera(Host botHost, String uid, String cameraModeId, IProcessCameraImage processor) {
		try {
			HttpResult result = Http.execute(new HttpHints(botHost.createURL("/camera?uid=" + uid + "&mode=" + cameraModeId)));
			try {
				if (!result.isSuccess()) {
					return false;
				}
				processor.processCameraImage(System.currentTimeMillis(), result.getResult());
				return true;
			} finally {
				result.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void addDeviceGroupModelListener(IDeviceGroupModelListener listener) {
		site.groupListeners.add(listener);
	}

	@Override
	public void removeDeviceGroupModelListener(IDeviceGroupModelListener listener) {
		site.groupListeners.remove(listener);
	}

	/** @return the groups that hold the device or its appliance */
	@Override
	public List<DeviceGroup> getAllUniqueGroupsContainingDevice(Device device, Device parentBot) {
		List<DeviceGroup> found = new ArrayList<DeviceGroup>();
		for (DeviceGroup group : site.groups.values()) {
			if (group.getDeviceIds().contains(device.getId())
					|| (parentBot != null && group.getDeviceIds().contains(parentBot.getId()))) {
				found.add(group);
			}
		}
		return found;
	}

	@Override
	public Map<String, DeviceGroup> getGroups() {
		return Collections.unmodifiableMap(site.groups);
	}

	/** @return the group and all groups below it */
	@Override
	public List<DeviceGroup> buildGroupList(DeviceGroup group) {
		List<DeviceGroup> list = new ArrayList<DeviceGroup>();
		list.add(group);
		for (int i = 0; i < list.size(); i++) {
			for (DeviceGroup child : site.groups.values()) {
				if (list.get(i).getId().equals(child.getParentId())) {
					list.add(child);
				}
			}
		}
		return list;
	}

	@Override
	public Collection<SurveillanceCamera> getCameras() {
		return new ArrayList<SurveillanceCamera>(site.cameras.values());
	}
}
