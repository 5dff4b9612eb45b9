/* Stand-in for the maker's varlib library: a user with the roles it holds per device group. */
package com.obmenix.varlib.model.usergroup;

import com.obmenix.varlib.model.security.Role;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class User implements IUser, Serializable {
	private static final long serialVersionUID = 1L;

	private final String username;
	private final boolean admin;
	private final Map<String, Set<Role>> roles = new HashMap<String, Set<Role>>();

	public User(String username, boolean admin) {
		this.username = username;
		this.admin = admin;
	}

	public String getUsername() {
		return username;
	}

	public boolean isAdmin() {
		return admin;
	}

	public synchronized void addRole(String groupId, Role role) {
		Set<Role> groupRoles = roles.get(groupId);
		if (groupRoles == null) {
			groupRoles = EnumSet.noneOf(Role.class);
			roles.put(groupId, groupRoles);
		}
		groupRoles.add(role);
	}

	public synchronized Set<Role> getRoles(String groupId) {
		Set<Role> groupRoles = roles.get(groupId);
		if (groupRoles == null) {
			return Collections.emptySet();
		}
		return Collections.unmodifiableSet(EnumSet.copyOf(groupRoles));
	}
}
