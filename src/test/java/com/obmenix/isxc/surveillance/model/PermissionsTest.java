package com.obmenix.isxc.surveillance.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.netbotz.surveillance.model.SurveillanceCamera;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.surveillance.model.SurveillanceModelPermissionHelper.ThumbnailsPermissionDescriptor;
import com.obmenix.isxc.surveillance.model.internal.permissions.SurveillanceAdminVerifier;
import com.obmenix.isxc.surveillance.model.internal.permissions.SurveillanceViewerVerifier;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.usergroup.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.TestClient;
import standin.client.StandInClient;
import standin.server.Site;

/**
 * What the permission helpers and verifiers allow the administrator, the viewer (viewing role on
 * grp-building, inherited by grp-dock), the operator (admin role on grp-dc) and the guest (no role).
 */
class PermissionsTest {
	private static final String ALL = "[PERM_SURV_VIEW, PERM_SURV_CONFIG]";

	private final StandInClient client = TestClient.get();
	private final Site site = client.server.site;
	private List<IDeviceGroupModelListener> groupListeners;

	@BeforeEach
	void keepGroupListeners() {
		groupListeners = new ArrayList<IDeviceGroupModelListener>(site.groupListeners);
	}

	@AfterEach
	void logBackInAsAdmin() throws IOException {
		site.groupListeners.retainAll(groupListeners);
		client.login("admin");
	}

	@Test
	void camerasFollowTheRolesOfTheirGroups() throws IOException {
		assertEquals("[cam-1, cam-2, cam-3] [cam-1, cam-2, cam-3] {cam-1=" + ALL + ", cam-2=" + ALL + ", cam-3=" + ALL
				+ "}", cameras("admin"));
		assertEquals("[cam-2, cam-3] [] {cam-1=[], cam-2=[PERM_SURV_VIEW], cam-3=[PERM_SURV_VIEW]}", cameras("viewer"));
		assertEquals("[cam-1] [cam-1] {cam-1=" + ALL + ", cam-2=[], cam-3=[]}", cameras("operator"));
		assertEquals("[] [] {cam-1=[], cam-2=[], cam-3=[]}", cameras("guest"));
	}

	/** @return the cameras the user may view, those it may view and configure, and each camera's permissions */
	private String cameras(String user) throws IOException {
		client.login(user);
		CameraPermissionHelper helper = new CameraPermissionHelper(
				(IDeviceService) client.workbench.getService(IDeviceService.class),
				(IDeviceGroupService) client.workbench.getService(IDeviceGroupService.class));
		Collection<SurveillanceCamera> cameras = site.cameras.values();
		Map<String, Object> permissions = new TreeMap<String, Object>();
		helper.getPermissionsForCameras(cameras).forEach((camera, set) -> permissions
				.put(camera.getSurveillanceDevice().getCameraId(), new TreeSet<Permission>(set)));
		return ids(helper.filterCamerasOnPermissions(cameras, Permission.PERM_SURV_VIEW)) + " "
				+ ids(helper.filterCamerasOnPermissions(cameras, Permission.PERM_SURV_VIEW, Permission.PERM_SURV_CONFIG))
				+ " " + permissions;
	}

	private static List<String> ids(Collection<SurveillanceCamera> cameras) {
		List<String> ids = new ArrayList<String>();
		for (SurveillanceCamera camera : cameras) {
			ids.add(camera.getSurveillanceDevice().getCameraId());
		}
		return ids;
	}

	@Test
	void thumbnailsFollowTheRolesOfTheirGroups() throws IOException {
		assertEquals("[cam-1, cam-2, cam-3] 3/3, [cam-2, cam-3] 2/2, [cam-1] 1/1", thumbnails("admin"));
		assertEquals("[cam-2, cam-3] 2/3, [cam-2, cam-3] 2/2, [] 0/1", thumbnails("viewer"));
		assertEquals("[] 0/3, [] 0/2, [] 0/1", thumbnails("guest"));
	}

	/** @return all thumbnails, grp-building's (with grp-dock's) and grp-dc's, as the user sees them */
	private String thumbnails(String user) throws IOException {
		client.login(user);
		return thumbnails(helper());
	}

	private String thumbnails(SurveillanceModelPermissionHelper helper) {
		return counts(helper.getAllThumbnails()) + ", "
				+ counts(helper.getThumbnailsForDeviceGroup(site.groups.get("grp-building"))) + ", "
				+ counts(helper.getThumbnailsForDeviceGroup(site.groups.get("grp-dc")));
	}

	private SurveillanceModelPermissionHelper helper() {
		return new SurveillanceModelPermissionHelper((User) ServerConnectionData.getInstance().getUser(), client.service);
	}

	private static String counts(ThumbnailsPermissionDescriptor descriptor) {
		return new TreeSet<String>(descriptor.getThumbnails().keySet()) + " " + descriptor.getFilteredCount() + "/"
				+ descriptor.getTotalCount();
	}

	@Test
	void aGroupChangeDropsTheThumbnailsItTouchesAndTellsTheListeners() throws IOException {
		client.login("viewer");
		SurveillanceModelPermissionHelper helper = helper();
		DeviceGroup dock = site.groups.get("grp-dock");
		assertEquals("[cam-2, cam-3] 2/3, [cam-2, cam-3] 2/2, [] 0/1", thumbnails(helper));
		ThumbnailsPermissionDescriptor before = helper.getThumbnailsForDeviceGroup(dock);
		assertSame(before, helper.getThumbnailsForDeviceGroup(dock));
		List<DeviceGroup> changed = new ArrayList<DeviceGroup>();
		helper.addSurveillancePermissionListener(changed::add);
		site.addToGroup("grp-dock", "pod-1"); // the viewer's role on grp-building reaches cam-1 now
		try {
			assertEquals(List.of(dock), changed);
			assertEquals("[cam-1, cam-3] 2/2", counts(helper.getThumbnailsForDeviceGroup(dock)));
			assertEquals("[cam-1, cam-2, cam-3] 3/3, [cam-1, cam-2, cam-3] 3/3, [cam-1] 1/1", thumbnails(helper));
		} finally {
			site.removeFromGroup("grp-dock", "pod-1");
		}
	}

	@Test
	void verifiersAnswerForTheUsersRoles() throws IOException {
		assertEquals("admin true, viewer true", verifiers("admin"));
		assertEquals("admin true, viewer true", verifiers("operator"));
		assertEquals("admin false, viewer true", verifiers("viewer"));
		assertEquals("admin false, viewer false", verifiers("guest"));
	}

	/** New verifiers and parameters for each user: the verifiers keep their answer per parameters. */
	private String verifiers(String user) throws IOException {
		client.login(user);
		return "admin " + new SurveillanceAdminVerifier().verifyPermissions(new HashMap<String, Object>())
				+ ", viewer " + new SurveillanceViewerVerifier().verifyPermissions(new HashMap<String, Object>());
	}
}
