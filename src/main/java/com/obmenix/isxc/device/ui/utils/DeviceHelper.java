package com.obmenix.isxc.device.ui.utils;

import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device texts for display.
 */
public final class DeviceHelper {

	private DeviceHelper() {
	}

	/**
	 * @return the names of the groups, sorted and separated by ", "
	 */
	public static String getFormattedDeviceGroupList(List<DeviceGroup> groups) {
		List<String> names = new ArrayList<String>();
		if (groups != null) {
			for (DeviceGroup group : groups) {
				names.add(group.getName());
			}
		}
		Collections.sort(names);
		return String.join(", ", names); //$NON-NLS-1$
	}
}
