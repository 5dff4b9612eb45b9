/* Stand-in for the maker's varlib library: the roles a user can hold on a device group. */
package com.obmenix.varlib.model.security;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum Role {
	ROLE_SURV_VIEW("surveillance", EnumSet.of(Permission.PERM_SURV_VIEW)), //$NON-NLS-1$
	ROLE_SURV_ADMIN("surveillance", EnumSet.of(Permission.PERM_SURV_VIEW, Permission.PERM_SURV_CONFIG)); //$NON-NLS-1$

	private final String family;
	private final Set<Permission> permissions;

	private Role(String family, Set<Permission> permissions) {
		this.family = family;
		this.permissions = Collections.unmodifiableSet(permissions);
	}

	public String getFamily() {
		return family;
	}

	public Set<Permission> getPermissions() {
		return permissions;
	}
}
