/* Stand-in for the maker's varlib library: the permissions a role grants on a device group. */
package com.obmenix.varlib.model.security;

public enum Permission {
	PERM_SURV_VIEW("surv_view"), //$NON-NLS-1$
	PERM_SURV_CONFIG("surv_config"); //$NON-NLS-1$

	private final String name;

	private Permission(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
