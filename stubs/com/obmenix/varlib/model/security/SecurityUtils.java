/* Stand-in for the maker's varlib library: computes what a user may do on a device group. */
package com.obmenix.varlib.model.security;

import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.usergroup.IUser;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SecurityUtils {

	private SecurityUtils() {
	}

	/**
	 * Calculates the permissions of a user on a device group: every permission for an
	 * administrator, otherwise the permissions of the roles the user holds in the group and
	 * in each of its ancestors.
	 *
	 * @param allGroups all known groups, used to look up the ancestors by parent id
	 */
	public static Set<Permission> calculateUserPermissions(IUser user, DeviceGroup group,
			Collection<DeviceGroup> allGroups) {
		if (user == null) {
			return EnumSet.noneOf(Permission.class);
		}
		if (user.isAdmin()) {
			return EnumSet.allOf(Permission.class);
		}
		Set<Permission> permissions = EnumSet.noneOf(Permission.class);
		if (group == null) {
			return permissions;
		}
		Map<String, DeviceGroup> groupsById = new HashMap<String, DeviceGroup>();
		if (allGroups != null) {
			for (DeviceGroup g : allGroups) {
				groupsById.put(g.getId(), g);
			}
		}
		Set<String> visited = new HashSet<String>();
		DeviceGroup current = group;
		while (current != null && visited.add(current.getId())) {
			Set<Role> roles = user.getRoles(current.getId());
			if (roles != null) {
				for (Role role : roles) {
					permissions.addAll(role.getPermissions());
				}
			}
			String parentId = current.getParentId();
			current = parentId == null ? null : groupsById.get(parentId);
		}
		return permissions;
	}
}
