/* Stand-in for the maker's varlib library: a user of the ISX Central server. */
package com.obmenix.varlib.model.usergroup;

import com.obmenix.varlib.model.security.Role;

import java.util.Set;

public interface IUser {

	public String getUsername();

	public boolean isAdmin();

	/**
	 * @return the roles the user holds in the given device group, never <code>null</code>
	 */
	public Set<Role> getRoles(String groupId);
}
