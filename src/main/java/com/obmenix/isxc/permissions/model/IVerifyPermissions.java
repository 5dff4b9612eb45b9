package com.obmenix.isxc.permissions.model;

import java.util.Map;

/**
 * Decides whether the logged in user may do something.
 */
public interface IVerifyPermissions {

	/**
	 * @return true if the user has the permission
	 */
	public boolean verifyPermissions(Map<String, Object> params);
}
