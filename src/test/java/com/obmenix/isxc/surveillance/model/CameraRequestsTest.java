package com.obmenix.isxc.surveillance.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.model.devices.BotAuthentication;
import com.netbotz.parser.VariableSet;
import com.netbotz.parser.datatype.UInt32Type;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.surveillance.model.CameraUser;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.util.Pair;
import com.obmenix.isxc.eventsystem.ServerEventHandler;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.surveillance.model.internal.requesters.GetLiveCameraRequester;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import standin.TestClient;
import standin.client.StandInClient;
import standin.server.Site;

/** Camera settings, camera locks, appliance credentials and switch sensors on the server. */
class CameraRequestsTest {
	private final StandInClient client = TestClient.get();
	private final Site site = client.server.site;
	private final String session = ServerEventHandler.getInstance().getSessionId();

	private SurveillanceDevice device(String cameraId) {
		return client.service.getSurveillanceCamera(cameraId).getSurveillanceDevice();
	}

	@Test
	void bothSettingFormsStoreTheSettingsOnTheServersCameras() {
		SurveillanceCamera rack = site.cameras.get("cam-1");
		SurveillanceCamera lobby = site.cameras.get("cam-2");
		SurveillanceCameraSettings rackSettings = rack.getSurveillanceCameraSettings();
		SurveillanceCameraSettings lobbySettings = lobby.getSurveillanceCameraSettings();
		try {
			SurveillanceCameraSettings settings = new SurveillanceCameraSettings();
			settings.setIdleTimeout(120000);
			client.service.setCameraSettings(device("cam-1"), settings);
			settings.setIdleTimeout(30000);
			client.service.setCameraSettings(Collections.singletonList(
					new Pair<SurveillanceCamera, SurveillanceCameraSettings>(client.service.getSurveillanceCamera("cam-2"), settings)));
			assertEquals(120000, rack.getSurveillanceCameraSettings().getIdleTimeout());
			assertEquals(30000, lobby.getSurveillanceCameraSettings().getIdleTimeout());
		} finally {
			rack.setSurveillanceCameraSettings(rackSettings);
			lobby.setSurveillanceCameraSettings(lobbySettings);
		}
	}

	@Test
	void aLockIsHeldByItsSessionAndWindowUntilTheyFreeIt() {
		client.service.lockCameraUser(3, session, device("cam-2"));
		try {
			CameraUser holder = site.locks.get("cam-2");
			assertEquals(session, holder.getSessionId());
			assertEquals("admin", holder.getUser());
			assertTrue(holder.isLocked());
			client.service.lockCameraUser(4, session, device("cam-2"));
			client.service.unlockCameraUser(4, session, device("cam-2"));
			client.service.unlockCameraUser(3, session + "_9", device("cam-2"));
			assertEquals(3, site.locks.get("cam-2").getWindowId());
		} finally {
			client.service.unlockCameraUser(3, session, device("cam-2"));
		}
		assertFalse(site.locks.containsKey("cam-2"));
	}

	@Test
	void credentialsAndSwitchSensorsComeFromTheServer() {
		BotAuthentication expected = site.credentials.get("bot-2");
		BotAuthentication older = client.service.getBotAuthentication(device("cam-2"), 5);
		assertEquals(expected.getUser(), older.getUser());
		assertEquals(expected.getPassword(), older.getPassword());
		GetLiveCameraRequester newer = new GetLiveCameraRequester(ServerConnectionData.getInstance().getHost(),
				device("cam-1"), session, ServerConnectionData.getInstance().getUser(), "localhost", 5);
		newer.run();
		assertEquals(site.credentials.get("bot-1").getPassword(), newer.getBotAuthentication().get(0).getPassword());
		assertEquals("cam-1", newer.getCamera().getCameraId());

		assertEquals(0, value(client.service.getDeviceVars(device("cam-2")), 1));
		client.service.lockCameraUser(6, session, device("cam-2"));
		try {
			VariableSet vars = client.service.getDeviceVars(device("cam-2"));
			assertEquals(1, value(vars, 1));
			assertEquals(0, value(vars, 0));
			assertEquals("nbEnc_pod-2", vars.getVariables().get(0).getEncId());
		} finally {
			client.service.unlockCameraUser(6, session, device("cam-2"));
		}
		NbSensor offline = client.service.getDeviceVars(device("cam-3")).getVariable(NbSensor.class);
		assertNull(offline.getValue());
	}

	/** @return the value of the door switch (0) or the relay (1) */
	private static long value(VariableSet vars, int sensor) {
		return ((UInt32Type) ((NbSensor) vars.getVariables().get(sensor)).getValue()).getValue();
	}
}
