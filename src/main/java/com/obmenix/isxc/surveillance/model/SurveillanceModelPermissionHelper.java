package com.obmenix.isxc.surveillance.model;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.security.SecurityUtils;
import com.obmenix.varlib.model.usergroup.IUser;
import com.obmenix.varlib.model.usergroup.User;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;

/**
 * The class <code>SurveillanceModelPermissionHelper</code> abstracts the
 * permissions calculation and management from the surveillance model. Changes
 * to device groups are published to this class, which drops the affected
 * cached thumbnails and broadcasts the change. Any clients that need to update
 * to changes done to this model (i.e., thumbnail models, camera models, etc)
 * can register with this dispatching interface to receive events.
 * 
 */
public class SurveillanceModelPermissionHelper {

	/**
	 * The logged in user.
	 */
	private final IUser user;

	/**
	 * The surveillance model for this.
	 */
	private final ISurveillanceService model;

	/**
	 * Listener storage
	 */
	private final ListenerList listenerList;

	/**
	 * Cached set of thumbnails per group. Each group maps to a window in
	 * this case. However, 'null' is used to map a 'No Group' window. This
	 * is only used for caching so the bots do not have to be re-evaluated
	 * against what the user has the ability to do.
	 */
	private final Map<DeviceGroup, ThumbnailsPermissionDescriptor> cache;


	/**
	 * Constructor for this helper class.
	 * 
	 * @param user
	 *            a non-null instance of the user used by this helper to
	 *            calculate permissions. It is assumed that the user will not
	 *            change for the life of this object.
	 * @param model
	 *            a non-null surveillance model which this object should be
	 *            attached with thumbnail updates. It is assumed that the
	 *            surveillance model reference will not change for the life of
	 *            this object.
	 * @throws org.eclipse.core.runtime.AssertionFailedException
	 *             if either user or model is <code>null</code>.
	 */
	public SurveillanceModelPermissionHelper(User user, ISurveillanceService model) {

		Assert.isNotNull(user);

		Assert.isNotNull(model);

		this.user = user;
		this.model = model;
		this.cache = new HashMap<DeviceGroup, ThumbnailsPermissionDescriptor>();
		this.listenerList = new ListenerList();

		getDeviceGroupService().addDeviceGroupModelListener(new DeviceGroupObserver());
	}


	/**
	 * Get the set of thumbnails for the entire surveillance model.
	 * 
	 * @see #getThumbnailsForDeviceGroup(DeviceGroup)
	 * @return set of all thumbnails represented as a
	 *         <code>ThumbnailsPermissionDescriptor</code>.
	 */
	public ThumbnailsPermissionDescriptor getAllThumbnails() {

		// null key is reserved for no group/everything.

		ThumbnailsPermissionDescriptor descriptor = cache.get(null);

		if (descriptor == null) {
			descriptor = createDescriptor(null);
			cache.put(null, descriptor);
		}

		return descriptor;
	}


	/**
	 * Retrieve a set of thumbnails the logged on user has the ability to view
	 * when in a particular device group window.
	 * 
	 * @param group
	 *            the device group window to retrieve this.
	 * @return set of all thumbnails represented as a
	 *         <code>ThumbnailsPermissionDescriptor</code>. the key refers to
	 *         the devices referred to by a particular thumbnail. The user will
	 *         have the permission of {@link Permission#PERM_SURV_VIEW}
	 *         permission to all devices in the provided group.
	 */
	public ThumbnailsPermissionDescriptor getThumbnailsForDeviceGroup(DeviceGroup group) {

		ThumbnailsPermissionDescriptor descriptor = cache.get(group);

		if (descriptor == null) {
			descriptor = createDescriptor(group);
			cache.put(group, descriptor);
		}

		return descriptor;
	}


	/**
	 * Generates a descriptor for the provided group (or global if
	 * <code>group</code> is <code>null</code>).
	 * 
	 * @param group
	 *            the group to build the descriptor for, or <code>null</code>
	 *            for all thumbnails
	 * @return the descriptor with the thumbnails the user may view
	 */
	private ThumbnailsPermissionDescriptor createDescriptor(DeviceGroup group) {

		Map<String, Thumbnail> thumbnails;

		if (group == null) {
			thumbnails = new HashMap<String, Thumbnail>(model.getThumbnails());
		} else {
			List<DeviceGroup> groupList = getDeviceGroupService().buildGroupList(group);
			Collection<Device> devices = getDeviceModel().getDeviceListFromGroup(groupList);
			thumbnails = new HashMap<String, Thumbnail>(model.getThumbnails(devices));
		}

		int originalCount = thumbnails.size();

		// We should filter out the thumbnails that the user does not have the permissions
		// to view. Current permission is surv_view.

		// However if the user is the server administrator who should have no security
		// concerns, we bypass this filtering.

		if (!ServerConnectionData.getInstance().isAdministrator()) {
			removeNonAccessibleThumbnails(thumbnails);
		}

		Map<String, Thumbnail> filtered = Collections.unmodifiableMap(thumbnails);

		return new ThumbnailsPermissionDescriptor(filtered, originalCount);
	}


	/**
	 * Adds a {@link ISurveillancePermissionListener} that will be notified when
	 * thumbnails have changed due to an update to the device groups.
	 * 
	 * @param listener
	 *            listener to be notified
	 */
	public void addSurveillancePermissionListener(ISurveillancePermissionListener listener) {
		listenerList.add(listener);
	}


	/**
	 * Removes a {@link ISurveillancePermissionListener} from the listener list.
	 * 
	 * @param listener
	 *            listener to be removed.
	 */
	public void removeSurveillancePermissionListener(ISurveillancePermissionListener listener) {
		listenerList.remove(listener);
	}


	/**
	 * Removes thumbnails that the logged in user doesn't have the ability to
	 * view.
	 * 
	 * @param thumbnails
	 *            thumbnails to prune.
	 */
	private void removeNonAccessibleThumbnails(Map<String, Thumbnail> thumbnails) {
		Iterator<Map.Entry<String, Thumbnail>> iter = thumbnails.entrySet().iterator();

		Map.Entry<String, Thumbnail> entry;
		Thumbnail thumbnail;

		while (iter.hasNext()) {
			entry = iter.next();
			thumbnail = entry.getValue();

			// If the user can't view the thumbnail, remove it
			if (!isThumbnailViewable(thumbnail)) {
				iter.remove();
			}
		}
	}


	/**
	 * Determines if the user as per the permission model can view the provided
	 * thumbnail.
	 * 
	 * @param thumbnail
	 *            thumbnail to check
	 * @return <code>true</code> if the user can view the contents of the
	 *         thumbnail, <code>false</code> otherwise.
	 */
	private boolean isThumbnailViewable(final Thumbnail thumbnail) {

		Device device = (Device) thumbnail.getAdapter(Device.class);

		List<DeviceGroup> groups = getDeviceGroupService().getAllUniqueGroupsContainingDevice(device,
			getDeviceModel().getParentBot(device));

		boolean hasPermission = false;

		for (int i = 0; i < groups.size() && !hasPermission; i++) {
			Set<Permission> permissions = getPermissionsForDeviceGroup(groups.get(i));
			if (permissions.contains(Permission.PERM_SURV_VIEW)) {
				hasPermission = true;
			}
		}

		return hasPermission;
	}


	/**
	 * Gets the set of effective permissions for a particular
	 * <code>DeviceGroup</code>
	 * 
	 * @param deviceGroup
	 *            the <code>DeviceGroup</code> which the permissions should be
	 *            calculated.
	 * @return the permissions for the associated user.
	 * 
	 * @see SurveillanceModelPermissionHelper#SurveillanceModelPermissionHelper(User,
	 *      ISurveillanceService)
	 */
	private Set<Permission> getPermissionsForDeviceGroup(DeviceGroup deviceGroup) {

		Collection<DeviceGroup> allGroups = getDeviceGroupService().getGroups().values();

		return SecurityUtils.calculateUserPermissions(user, deviceGroup, allGroups);
	}


	/**
	 * Get the device group service associated with the surveillance model.
	 * 
	 * @see ISurveillanceService#getModelDependencies()
	 */
	protected IDeviceGroupService getDeviceGroupService() {
		return (IDeviceGroupService) model.getModelDependencies().get(IDeviceGroupService.class);
	}


	/**
	 * Get the device service associated with the surveillance model.
	 * 
	 * @return the device model like described above.
	 * 
	 * @see ISurveillanceService#getModelDependencies()
	 */
	protected IDeviceService getDeviceModel() {
		return (IDeviceService) model.getModelDependencies().get(IDeviceService.class);
	}


	/**
	 * Informs all listeners associated with this descriptor that permission has
	 * updated.
	 * 
	 * @param deviceGroup
	 *            the device group which the thumbnails have updated. This group
	 *            must reference the thumbnail group desired to be updated.
	 */
	private void firePermissionChanged(DeviceGroup deviceGroup) {

		Object[] listeners = listenerList.getListeners();

		for (Object listener : listeners) {
			((ISurveillancePermissionListener) listener).thumbnailsChanged(deviceGroup);
		}
	}


	/**
	 * Listener interface that can be added to a
	 * {@link SurveillanceModelPermissionHelper}. If thumbnails has changed that
	 * would warrant the notification of the relevant groups thumbnails being
	 * generated anew.
	 */
	public interface ISurveillancePermissionListener {

		/**
		 * Notification that the group's cached thumbnails are no longer
		 * valid. This occurs when the underlying device group has been
		 * updated or removed. Clients should expect the thumbnails to be
		 * reupdated.
		 * 
		 * @param group
		 *            the device group that the thumbnails were in. This is not
		 *            the group specified from at the
		 *            {@link SurveillanceModelPermissionHelper#getThumbnailsForDeviceGroup(DeviceGroup)}
		 *            because it may have been changed due to removal from
		 *            underlying model. This still must reference the thumbnail
		 *            group desired to be updated.
		 */
		public void thumbnailsChanged(DeviceGroup group);
	}

	/**
	 * Device group model listener for the surveillance model permission helper,
	 * delegates updates to the model permission helper for dissemination to
	 * other listeners.
	 */
	private class DeviceGroupObserver
		implements IDeviceGroupModelListener {

		/**
		 * @see com.obmenix.isxc.device.model.group.IDeviceGroupModelListener#deviceGroupAdded(com.obmenix.varlib.model.devices.DeviceGroup)
		 */
		public void deviceGroupAdded(DeviceGroup group) {
			// We do not have to remove from cache because if the desired group
			// was not removed, then the new one will not affect the listeners.
		}


		/**
		 * @see com.obmenix.isxc.device.model.group.IDeviceGroupModelListener#deviceGroupRemoved(com.obmenix.varlib.model.devices.DeviceGroup)
		 */
		public void deviceGroupRemoved(DeviceGroup group) {
			cache.clear();
			firePermissionChanged(group);
		}


		/**
		 * @see com.obmenix.isxc.device.model.group.IDeviceGroupModelListener#deviceGroupUpdated(com.obmenix.varlib.model.devices.DeviceGroup,
		 *      java.util.Collection, java.util.Collection)
		 */
		public void deviceGroupUpdated(DeviceGroup modifiedGroup, Collection<String> added, Collection<String> removed) {
			cache.clear();
			firePermissionChanged(modifiedGroup);
		}
	}


	/**
	 * Object class that is used to represent thumbnails for a particular group.
	 * This class is immutable. This is primarily a wrapper around a map that
	 * correlates certain device ids to thumbnails.
	 */
	public final static class ThumbnailsPermissionDescriptor {

		/**
		 * Total thumbnails for the entire window (before any permission
		 * filtering occurred).
		 */
		private final int totalThumbnailCount;

		/**
		 * The thumbnails in the group. This map is not modifiable by this
		 * collection and thus is for snapshot use. For example a group of 10
		 * cameras, user can only see 2 of those cameras.
		 * {@link #totalThumbnailCount} would be 10, while this map will only
		 * size of 2 and only contain thumbnails that are allowable.
		 */
		private final Map<String, Thumbnail> thumbnails;


		/**
		 * Constructor for this descriptor.
		 * 
		 * @param thumbnails
		 *            non-<code>null</code> thumbnails that are inside the
		 *            thumbnail group. This collection may be empty.
		 * @param totalThumbnailCount
		 *            the total number of thumbnails that are inside the
		 *            thumbnail group.
		 * @throws org.eclipse.core.runtime.AssertionFailedException
		 *             if <code>thumbnails</code> is <code>null</code>.
		 */
		public ThumbnailsPermissionDescriptor(Map<String, Thumbnail> thumbnails, int totalThumbnailCount) {

			Assert.isNotNull(thumbnails);

			this.thumbnails = thumbnails;
			this.totalThumbnailCount = totalThumbnailCount;
		}


		/**
		 * Retrieves the total number of thumbnails for this group (without any
		 * assessment of the logged in user's permissions).
		 * 
		 * @return the total number of thumbnails.
		 */
		public int getTotalCount() {
			return totalThumbnailCount;
		}


		/**
		 * Get the total number of thumbnails logged in
		 * 
		 * @see #getThumbnails()
		 * @return the number of thumbnails logged in user has viewable
		 *         permission to.
		 */
		public int getFilteredCount() {
			return thumbnails.size();
		}


		/**
		 * Retrieve a map containing the camera ID to thumbnails that the logged
		 * on user can have permission to view. This list is affected by the
		 * permissions on the device groups that are in the window associated
		 * with the current surveillance model.
		 * 
		 * @return a non-<code>null</code> map correlating the camera ID's to
		 *         the thumbnails.
		 * @see #getTotalCount()
		 */
		public Map<String, Thumbnail> getThumbnails() {
			return thumbnails;
		}


		/**
		 * This object is considered to be logically equivalent if the
		 * thumbnails used by this descriptor are &quot;logically&quot; the same
		 * as {@link #thumbnails}.
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {

			if (obj instanceof ThumbnailsPermissionDescriptor) {
				ThumbnailsPermissionDescriptor other = (ThumbnailsPermissionDescriptor) obj;
				return thumbnails.equals(other.thumbnails);
			}
			return false;
		}


		/**
		 * Creates a hash code for this class using the hash code of
		 * {@link #thumbnails} field.
		 * <p />
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			return thumbnails.hashCode();
		}
	}

}
