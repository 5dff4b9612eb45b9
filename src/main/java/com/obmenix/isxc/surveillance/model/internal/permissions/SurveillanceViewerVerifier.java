/*
 * Decides whether the logged-in user may view surveillance. It follows the same steps as the admin
 * verifier but tests for PERM_SURV_VIEW: administrators pass at once, and other users pass when
 * that permission appears in the union of their permissions across every device group from the
 * workbench's group service. Answers are cached per params map in this instance, so a repeated
 * call with an equal map skips the user and group lookups.
 */
package com.obmenix.isxc.surveillance.model.internal.permissions;

import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.permissions.model.IVerifyPermissions;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.security.SecurityUtils;
import com.obmenix.varlib.model.usergroup.IUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.PlatformUI;

public class SurveillanceViewerVerifier implements IVerifyPermissions {

    public static final String ID = "com.obmenix.isxc.device.model.group.permissions.survViewerVerifier";

    /**
     * Holds true and false answers alike, keyed by params map equality, for as long as this
     * verifier exists.
     */
    private final Map<Map<String, Object>, Boolean> cachedResults = new HashMap<Map<String, Object>, Boolean>();

    /*
     * (non-Javadoc)
     * @see com.obmenix.isxc.permissions.model.IVerifyPermissions#verifyPermissions (java.util.Map)
     */
    @Override
    public boolean verifyPermissions(Map<String, Object> params)
    {
        boolean result = false;

        // A non-null hit returns at once and skips the user and group lookups.
        Boolean cachedResult = cachedResults.get(params);
        if (cachedResult != null)
        {
            return cachedResult.booleanValue();
        }

        if (ServerConnectionData.getInstance().getUser().isAdmin())
        {
            result = true;
        }
        else
        {
            // Check group permissions
            Set<Permission> groupPermissions =
                    getGroupPermissions(getGroupService().getGroups().values()
                            .toArray(new DeviceGroup[getGroupService().getGroups().size()]));
            // getGroupPermissions as written returns a new set, so the else branch is the one that
            // runs.
            if (groupPermissions == null)
            {
                // User doesn't have any group permissions
            }
            else
            {
                // Config rights alone do not pass: a user with only PERM_SURV_CONFIG in every
                // group gets false.
                if (groupPermissions.contains(Permission.PERM_SURV_VIEW))
                    result = true;
            }
        }

        cachedResults.put(params, Boolean.valueOf(result));
        return result;

    }

    private IDeviceGroupService getGroupService()
    {
        return (IDeviceGroupService) PlatformUI.getWorkbench().getService(
                IDeviceGroupService.class);
    }

    /**
     * Each group's permissions come from SecurityUtils, which is also given the full group
     * collection; the results are merged into one set, which is empty when no groups are passed.
     */
    protected Set<Permission> getGroupPermissions(DeviceGroup... groups)
    {
        Set<Permission> permissions = new HashSet<Permission>();

        IUser user = ServerConnectionData.getInstance().getUser();

        for (DeviceGroup group : groups)
        {
            Set<Permission> groupPermissions =
                    SecurityUtils.calculateUserPermissions(user, group, getGroupService()
                            .getGroups().values());

            permissions.addAll(groupPermissions);
        }

        return permissions;
    }
}
