package com.obmenix.isxc.surveillance.model.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.event.EventChannel;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.xfer.events.LicenseChangeEvent;
import com.netbotz.xfer.events.SurveillanceDeviceEvent;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.license.LicenseKey;
import com.obmenix.isxc.surveillance.model.HasSurveillanceLicensePropertyTester;
import com.obmenix.isxc.surveillance.model.IImageHandler;
import com.obmenix.isxc.surveillance.model.ISurveillanceLicenseListener;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.IThumbnailUpdateListener;
import com.obmenix.isxc.surveillance.model.SurveillanceHelper;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.model.Thumbnail.Texts;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.Test;

import standin.TestClient;
import standin.client.StandInClient;
import standin.server.Site;

/**
 * Loading the model, the licence state, cameras and modes, events and the adapters, through the
 * service as the stand-in client joins it.
 */
class SurveillanceServiceTest {
	private final StandInClient client = TestClient.get();
	private final ISurveillanceService service = client.service;
	private final Site site = client.server.site;

	@Test
	@SuppressWarnings("rawtypes")
	void loadsOneBlackThumbnailPerCameraWithItsTextsAndUnloads() {
		ISurveillanceService fresh = (ISurveillanceService) new SurveillanceServiceFactory().create(
				ISurveillanceService.class, client.workbench, client.workbench);
		for (Class dependency : fresh.loadAfter()) {
			fresh.addModelDependency(dependency, client.workbench.getService(dependency));
		}
		int listeners = site.botListeners.size();
		int groupListeners = site.groupListeners.size();
		assertTrue(fresh.loadModel());
		assertEquals(listeners + 1, site.botListeners.size());
		assertEquals(site.cameras.keySet(), fresh.getThumbnails().keySet());
		Thumbnail dock = fresh.getThumbnails().get("cam-3");
		assertEquals(320, dock.getUnscaled().width);
		assertEquals(0, dock.getUnscaled().getPixel(160, 120));
		Map<Texts, String> texts = dock.getTexts();
		assertEquals("Dock Camera Pod", texts.get(Texts.PodLabel));
		assertEquals("Dock Camera", texts.get(Texts.CameraLabel));
		assertEquals("localhost", texts.get(Texts.Address));
		assertEquals("NetBotz 550 series", texts.get(Texts.Model));
		assertEquals("Loading dock", texts.get(Texts.Location));
		assertEquals("Loading Dock", texts.get(Texts.Device_Group));
		assertEquals("offline", texts.get(Texts.Status));
		assertEquals("online", fresh.getThumbnails().get("cam-1").getTexts().get(Texts.Status));
		assertEquals("Loading surveillance model...", fresh.getTaskMessage());
		Image blank = ((IImageHandler) fresh).getImage("cam-3");
		assertEquals(320, blank.getBounds().width);
		assertEquals(0, blank.getImageData().getPixel(0, 0));

		fresh.startThumbnails();
		assertTrue(client.runEventLoop(() -> !client.server.live.sessionIds().isEmpty(), 5000));
		fresh.unloadModel();
		assertEquals(listeners, site.botListeners.size());
		assertEquals(groupListeners, site.groupListeners.size());
		assertTrue(client.runEventLoop(() -> client.server.live.sessionIds().isEmpty(), 3000));
	}

	@Test
	void showsTheRefusedLicence() {
		assertEquals(ISurveillanceService.INVALID_LICENSE, service.getLicenseState());
		assertFalse(service.hasUsableSurveillanceLicense());
		assertEquals(0, service.getNumberOfAvailableLicenses());
		assertFalse(new HasSurveillanceLicensePropertyTester().test(null, "hasLicense", new Object[0], null));
		Thumbnail thumbnail = service.getThumbnails().get("cam-1");
		assertFalse(thumbnail.isLicensed());
		assertEquals("expired", thumbnail.getTexts().get(Texts.Licensed));
	}

	@Test
	void findsAndReplacesCamerasAndStepsThroughModes() {
		SurveillanceCamera camera = service.getSurveillanceCamera("cam-2");
		assertSame(site.cameras.get("cam-2"), camera);
		assertEquals(60, SurveillanceHelper.getIdleTimeoutInSeconds(camera));
		SurveillanceCamera replacement = new SurveillanceCamera(camera.getSurveillanceDevice(), camera.getUid(),
				camera.getSurveillanceCameraSettings());
		service.updateSurveillanceCameras(Collections.singleton(replacement));
		assertSame(replacement, service.getSurveillanceCamera("cam-2"));
		service.updateSurveillanceCameras(Collections.singleton(camera));

		assertEquals(ISurveillanceService.MODE_VGA, service.getNext(ISurveillanceService.MODE_QVGA));
		assertEquals(ISurveillanceService.MODE_QVGA, service.getPrevious(ISurveillanceService.MODE_VGA));
		assertEquals(ISurveillanceService.MODE_XVGA, service.getNext(ISurveillanceService.MODE_XVGA));
		assertEquals(ISurveillanceService.MODE_QQVGA, service.getPrevious(ISurveillanceService.MODE_QQVGA));
	}

	@Test
	void licenceEventsReachTheLicenceAndSurveillanceListeners() {
		List<LicenseKey> keys = new CopyOnWriteArrayList<LicenseKey>();
		ISurveillanceLicenseListener licenceListener = keys::add;
		List<String> updates = new CopyOnWriteArrayList<String>();
		service.addSurveillanceLicenseListener(licenceListener);
		service.addSurveillanceListener(() -> updates.add("update"));
		try {
			LicenseKey key = new LicenseKey();
			EventChannel.getInstance().publish(new LicenseChangeEvent(this, key));
			assertTrue(client.runEventLoop(() -> !keys.isEmpty(), 2000));
			assertSame(key, keys.get(0));

			EventChannel.getInstance().publish(new SurveillanceDeviceEvent(this, SurveillanceDeviceEvent.LICENSE_CHANGED));
			assertTrue(client.runEventLoop(() -> keys.size() > 1 && !updates.isEmpty(), 12000));
			assertNull(keys.get(1));
		} finally {
			service.removeSurveillanceLicenseListener(licenceListener);
		}
	}

	@Test
	void deviceAndGroupChangesUpdateTheThumbnailTexts() {
		AtomicReference<Thumbnail> updated = new AtomicReference<Thumbnail>();
		IThumbnailUpdateListener listener = new IThumbnailUpdateListener() {
			public void update(Thumbnail thumbnail) {
				updated.set(thumbnail);
			}

			public void timedUpdate(Collection<Thumbnail> thumbnails) {
			}

			public void textUpdate(Thumbnail thumbnail) {
			}
		};
		service.addThumbnailUpdateListener(listener);
		Pod pod = site.pods.get("pod-2");
		Pod moved = new Pod(pod.getId(), pod.getVarId(), "Moved Pod");
		moved.setLocation(pod.getLocation());
		moved.setStatus(pod.getStatus());
		try {
			site.changeDevices(Collections.<String, Device> singletonMap(moved.getId(), moved));
			assertEquals("cam-2", updated.get().getCameraId());
			assertEquals("Moved Pod", updated.get().getTexts().get(Texts.PodLabel));

			site.addToGroup("grp-dc", "pod-2");
			assertEquals("Building, Data Center", service.getThumbnails().get("cam-2").getTexts().get(Texts.Device_Group));
		} finally {
			site.removeFromGroup("grp-dc", "pod-2");
			site.changeDevices(Collections.<String, Device> singletonMap(pod.getId(), pod));
			service.removeThumbnailUpdateListener(listener);
		}
	}

	@Test
	void removedAndAddedCamerasLeaveAndJoinTheThumbnails() {
		SurveillanceCamera camera = site.cameras.get("cam-3");
		List<String> updates = new CopyOnWriteArrayList<String>();
		service.addSurveillanceListener(() -> updates.add("update"));
		try {
			site.removeCamera("cam-3");
			assertTrue(client.runEventLoop(() -> !service.getThumbnails().containsKey("cam-3"), 12000));
			assertFalse(updates.isEmpty());
		} finally {
			site.putCamera(camera);
		}
		assertTrue(client.runEventLoop(() -> service.getThumbnails().containsKey("cam-3"), 12000));
		assertEquals(site.cameras.keySet(), service.getThumbnails().keySet());
	}

	@Test
	void adaptsThumbnailsCamerasAndDevices() {
		Thumbnail thumbnail = service.getThumbnails().get("cam-1");
		SurveillanceCamera camera = site.cameras.get("cam-1");
		AdapterManager adapters = AdapterManager.getDefault();
		assertSame(site.pods.get("pod-1"), adapters.getAdapter(thumbnail, Pod.class));
		assertSame(site.bots.get("bot-1"), adapters.getAdapter(thumbnail, Bot.class));
		assertSame(camera.getSurveillanceDevice(), adapters.getAdapter(camera, SurveillanceDevice.class));
		assertSame(site.pods.get("pod-1"), adapters.getAdapter(camera.getSurveillanceDevice(), Device.class));
		assertSame(site.pods.get("pod-1"), thumbnail.getAdapter(Device.class));
		assertNull(thumbnail.getAdapter(Bot.class));
		assertNull(new SurveillanceAdapterFactory().getAdapter(thumbnail, IDeviceService.class));
		assertNull(new SurveillanceAdapterFactory().getAdapter(site, Pod.class));
	}
}
