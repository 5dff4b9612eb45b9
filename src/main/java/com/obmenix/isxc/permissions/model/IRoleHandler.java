package com.obmenix.isxc.permissions.model;

/**
 * Names the role family of a plug-in and gives display texts of its roles and
 * permissions.
 */
public interface IRoleHandler {

	public String getRoleFamily();

	/**
	 * @return the display text of a role or permission name
	 */
	public String getDisplayString(String notADisplayString);
}
