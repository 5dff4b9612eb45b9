/*
 * Reports the role family of Role.ROLE_SURV_VIEW and turns a key into display text by a direct
 * DirectResourceBundle lookup.
 */
package com.obmenix.isxc.surveillance.model.role;

import com.obmenix.isxc.permissions.model.IRoleHandler;
import com.obmenix.isxc.surveillance.model.DirectResourceBundle;
import com.obmenix.varlib.model.security.Role;

public class SurveillanceRoleHanlder implements IRoleHandler {
    public String getRoleFamily() {
        return Role.ROLE_SURV_VIEW.getFamily();
    }

    
	public String getDisplayString(String notADisplayString) {
		return DirectResourceBundle.getStringDirect(notADisplayString);
	}
}
