package com.obmenix.isxc.surveillance.model;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.security.SecurityUtils;
import com.obmenix.varlib.model.usergroup.IUser;
import com.netbotz.surveillance.model.SurveillanceCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper class that is used to check the permission for camera access.
 * 
 */
public class CameraPermissionHelper {

	private final IDeviceService deviceService;

	private final IDeviceGroupService groupModel;

	/**
	 * Create an instance to check permissions for cameras.
	 * 
	 * @param deviceService
	 *            the device service used to resolve device from cameras
	 * @param groupModel
	 *            the device group model used to resolve groups from devices
	 */
	public CameraPermissionHelper(IDeviceService deviceService, IDeviceGroupService groupModel) {
		this.deviceService = deviceService;
		this.groupModel = groupModel;
	}

	/**
	 * Filter a collection of cameras to get those that have all the permissions
	 * specified.
	 * 
	 * @param cameras
	 *            the collection of cameras to filter on permissions.
	 * @param permissions
	 *            the permissions to filter the collection with.
	 * @return a collection of cameras that currently have all the specified
	 *         permissions contained within them.
	 */
	public Collection<SurveillanceCamera> filterCamerasOnPermissions(Collection<SurveillanceCamera> cameras,
			Permission... permissions) {
		List<SurveillanceCamera> filtered = new ArrayList<SurveillanceCamera>();

		if (ServerConnectionData.getInstance().getUser().isAdmin()) {
			filtered.addAll(cameras);
		} else {
			for (SurveillanceCamera camera : cameras) {
				Device device = camera.getSurveillanceDevice().getPod();
				List<DeviceGroup> containingGroups = groupModel.getAllUniqueGroupsContainingDevice(device,
						deviceService.getParentBot(device));
				Set<Permission> groupPermissions = getPermissions(containingGroups);
				List<Permission> desiredPermissions = Arrays.asList(permissions);
				if (groupPermissions.containsAll(desiredPermissions)) {
					filtered.add(camera);
				}
			}
		}

		return filtered;
	}

	/**
	 * Calculate the permissions for a set of cameras.
	 * 
	 * @param cameras
	 *            the set of cameras to get permissions for
	 * @return a map of cameras to permissions, map will be empty if cameras was
	 *         empty
	 * @throws NullPointerException
	 *             if cameras is null
	 */
	public Map<SurveillanceCamera, Set<Permission>> getPermissionsForCameras(Collection<SurveillanceCamera> cameras) {
		Map<SurveillanceCamera, Set<Permission>> result = new HashMap<SurveillanceCamera, Set<Permission>>();

		for (SurveillanceCamera camera : cameras) {
			Set<Permission> permissions = getPermissionsForCamera(camera);
			result.put(camera, permissions);
		}

		return result;
	}

	public Set<Permission> getPermissionsForCamera(SurveillanceCamera camera) {
		Device device = camera.getSurveillanceDevice().getPod();
		List<DeviceGroup> containingGroups = groupModel.getAllUniqueGroupsContainingDevice(device,
				deviceService.getParentBot(device));
		return getPermissions(containingGroups);
	}

	private Set<Permission> getPermissions(Collection<DeviceGroup> groups) {
		Set<Permission> flatPermissions = new HashSet<Permission>();
		for (DeviceGroup group : groups) {
			flatPermissions.addAll(getPermissions(group));
		}
		return flatPermissions;
	}

	private Set<Permission> getPermissions(DeviceGroup group) {
		IUser user = ServerConnectionData.getInstance().getUser();
		return SecurityUtils.calculateUserPermissions(user, group, groupModel.getGroups().values());
	}

}
