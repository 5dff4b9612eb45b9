package com.obmenix.isxc.surveillance.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.surveillance.model.CameraUser;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.isxc.eventsystem.ServerEventHandler;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.surveillance.model.internal.requesters.CameraUserEvent;
import com.obmenix.isxc.surveillance.model.internal.requesters.RefreshLiveViewRequester;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.TestClient;
import standin.client.StandInClient;
import standin.server.Pictures;

/** The thumbnail stream, its listeners, refresh, and the camera users it reports. */
class LiveThumbnailsTest {
	private final StandInClient client = TestClient.get();
	/** Camera id to the time of its last update. */
	private final Map<String, Long> updates = new ConcurrentHashMap<String, Long>();
	private final List<Long> timedUpdates = new CopyOnWriteArrayList<Long>();
	private final IThumbnailUpdateListener listener = new IThumbnailUpdateListener() {
		public void update(Thumbnail thumbnail) {
			updates.put(thumbnail.getCameraId(), System.currentTimeMillis());
		}

		public void timedUpdate(Collection<Thumbnail> thumbnails) {
			timedUpdates.add(System.currentTimeMillis());
		}

		public void textUpdate(Thumbnail thumbnail) {
		}
	};

	@AfterEach
	void stopThumbnails() {
		client.service.removeThumbnailUpdateListener(listener);
		client.service.stopThumbnails();
		client.runEventLoop(() -> client.server.live.sessionIds().isEmpty(), 3000);
	}

	@Test
	void eachThumbnailShowsItsCamerasPictureUntilStopped() {
		client.service.addThumbnailUpdateListener(listener);
		client.service.startThumbnails();
		Collection<Thumbnail> thumbnails = client.service.getThumbnails().values();
		assertTrue(client.runEventLoop(() -> updates.keySet().equals(client.service.getThumbnails().keySet()), 5000));
		assertTrue(thumbnails.stream().allMatch(LiveThumbnailsTest::showsItsCamera));
		long first = updates.values().stream().min(Long::compare).get();
		assertTrue(client.runEventLoop(() -> timedUpdates.stream().anyMatch(t -> t >= first), 1500));
		assertTrue(timedUpdates.stream().anyMatch(t -> t >= first && t - first <= 1100));

		Thumbnail thumbnail = thumbnails.iterator().next();
		ImageData wide = thumbnail.getImageData(400, 150);
		ImageData tall = thumbnail.getImageData(100, 300);
		assertEquals("200x150 100x75", wide.width + "x" + wide.height + " " + tall.width + "x" + tall.height);

		assertFalse(client.server.live.sessionIds().isEmpty());
		client.service.stopThumbnails();
		assertTrue(client.runEventLoop(() -> client.server.live.sessionIds().isEmpty(), 3000));
	}

	@Test
	void refreshSendsTheCamerasAPictureAtOnce() {
		SurveillanceDevice device = client.server.site.cameras.get("cam-1").getSurveillanceDevice();
		client.service.addThumbnailUpdateListener(listener);
		client.service.startThumbnails();
		assertTrue(client.runEventLoop(() -> updates.containsKey("cam-1"), 5000));
		// as the thumbnail getter sends its devices: the values of its map
		Map<String, SurveillanceDevice> devices = new HashMap<String, SurveillanceDevice>();
		devices.put(device.getCameraId(), device);
		RefreshLiveViewRequester refresh = new RefreshLiveViewRequester(devices.values(),
				ServerConnectionData.getInstance().getHost());
		refresh.run();
		assertTrue(refresh.isSuccess());
		long sent = System.currentTimeMillis();
		// once the refreshed picture is in, the next comes with a round
		assertTrue(client.runEventLoop(() -> updates.get("cam-1") > sent + 100, 3000));
		long round = updates.get("cam-1");
		refresh.run();
		assertTrue(client.runEventLoop(() -> updates.get("cam-1") > round, 2000));
		assertTrue(updates.get("cam-1") - round < 700, "refreshed before the next round");
	}

	@Test
	@SuppressWarnings("unchecked")
	void cameraUsersReportTheLockHolderAndTheThumbnailSession() {
		AtomicReference<List<CameraUser>> users = new AtomicReference<List<CameraUser>>();
		EventChannelListener subscriber = new EventChannelListener() {
			@SuppressWarnings("unused")
			private void handleEventChannel(CameraUserEvent event) {
				users.set((List<CameraUser>) event.getSource());
			}
		};
		// until the lock path exists: stands for client.service.lockCameraUser(7, "other-session", device)
		client.server.site.locks.put("cam-2", new CameraUser("cam-2", "other-session", "operator", "10.0.0.9", 7, true));
		EventChannel.getInstance().subscribe(subscriber);
		try {
			client.service.startThumbnails();
			String session = ServerEventHandler.getInstance().getSessionId() + "_";
			assertTrue(client.runEventLoop(() -> users.get() != null && users.get().stream().anyMatch(
					u -> u.isLocked() && u.getCameraId().equals("cam-2") && u.getSessionId().equals("other-session")
							&& u.getWindowId() == 7 && u.getUser().equals("operator")), 5000));
			for (String cameraId : client.service.getThumbnails().keySet()) {
				assertTrue(users.get().stream().anyMatch(u -> !u.isLocked() && u.getCameraId().equals(cameraId)
						&& u.getSessionId().startsWith(session) && u.getUser().equals("admin")), cameraId);
			}
			client.server.site.locks.remove("cam-2");
			assertTrue(client.runEventLoop(() -> users.get().stream().noneMatch(CameraUser::isLocked), 3000));
		} finally {
			client.server.site.locks.remove("cam-2");
			EventChannel.getInstance().unsubscribe(subscriber);
		}
	}

	/** @return whether the picture is the 320x240 stand-in picture of the thumbnail's camera */
	private static boolean showsItsCamera(Thumbnail thumbnail) {
		ImageData data = thumbnail.getUnscaled();
		if (data == null || data.width != 320 || data.height != 240) {
			return false;
		}
		RGB rgb = data.palette.getRGB(data.getPixel(240, 140));
		Color color = Pictures.color(thumbnail.getSurveillanceCamera().getLabel());
		return Math.abs(rgb.red - color.getRed()) < 16 && Math.abs(rgb.green - color.getGreen()) < 16
				&& Math.abs(rgb.blue - color.getBlue()) < 16;
	}
}
