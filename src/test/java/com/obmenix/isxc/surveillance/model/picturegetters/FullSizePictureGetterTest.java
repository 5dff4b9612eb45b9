package com.obmenix.isxc.surveillance.model.picturegetters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.IProcessCameraImage;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.util.Host;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import standin.TestClient;
import standin.client.SiteServices;
import standin.client.StandInClient;
import standin.server.Pictures;

/** The full-size live picture of a camera, loaded from its appliance. */
class FullSizePictureGetterTest {
	private final StandInClient client = TestClient.get();

	@Test
	void showsPicturesOnTheUiThreadAtTheModeSet() {
		SurveillanceCamera camera = client.server.site.cameras.get("cam-3");
		List<String> shown = new ArrayList<String>();
		List<ImageData> pictures = new ArrayList<ImageData>();
		FullSizePictureGetter getter = new FullSizePictureGetter();
		getter.registerDevices(Collections.singleton(camera.getSurveillanceDevice()));
		getter.addCamera(camera);
		getter.registerDisplay((path, device, data) -> {
			shown.add(path + (Display.getCurrent() == client.display ? " on the UI thread" : " elsewhere"));
			pictures.add(data);
		});
		getter.start();
		try {
			assertTrue(client.runEventLoop(() -> !pictures.isEmpty() && size(last(pictures)).equals("640x480"), 5000));
			getter.setCameraMode(ISurveillanceService.MODE_QVGA);
			assertTrue(client.runEventLoop(() -> size(last(pictures)).equals("320x240"), 5000));
		} finally {
			getter.stop();
		}
		RGB rgb = last(pictures).palette.getRGB(last(pictures).getPixel(240, 140));
		Color color = Pictures.color(camera.getLabel());
		assertTrue(Math.abs(rgb.red - color.getRed()) + Math.abs(rgb.green - color.getGreen())
				+ Math.abs(rgb.blue - color.getBlue()) < 40, rgb.toString());
		assertEquals(Collections.singleton("cam-3 on the UI thread"), new HashSet<String>(shown));
	}

	@Test
	void backsOffWhileLoadsFail() {
		AtomicInteger loads = new AtomicInteger();
		Object deviceService = client.workbench.getService(IDeviceService.class);
		client.workbench.registerService(IDeviceService.class, new SiteServices(client.server.site) {
			@Override
			public boolean loadImageFromCamera(Host botHost, String uid, String modeId, IProcessCameraImage processor) {
				loads.incrementAndGet();
				return super.loadImageFromCamera(botHost, uid, modeId, processor);
			}
		});
		FullSizePictureGetter getter;
		try {
			getter = new FullSizePictureGetter();
		} finally {
			client.workbench.registerService(IDeviceService.class, deviceService);
		}
		SurveillanceDevice device = client.server.site.cameras.get("cam-1").getSurveillanceDevice();
		getter.registerDevices(Collections.singleton(device));
		getter.addCamera(new SurveillanceCamera(device, "uid-of-no-camera", null));
		getter.start();
		client.runEventLoop(() -> false, 1700);
		getter.stop();
		// 100 ms apart without backing off; 200, 400, 800 ms apart when backing off
		assertTrue(loads.get() >= 3 && loads.get() <= 5, loads + " loads");
	}

	private static String size(ImageData data) {
		return data.width + "x" + data.height;
	}

	private static ImageData last(List<ImageData> pictures) {
		return pictures.get(pictures.size() - 1);
	}
}
