package com.obmenix.isxc.jpeg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.surveillance.model.SurveillanceCamera;
import com.obmenix.isxc.surveillance.model.picturegetters.ThumbnailPictureGetter;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import standin.TestClient;
import standin.client.StandInClient;
import standin.server.Pictures;

/**
 * libjpeg_decoder.so decodes the cameras' pictures as ThumbnailPictureGetter.decodeJpeg asks it.
 */
class JpegDecoderTest {
	private static byte[] picture(int width, int height) {
		SurveillanceCamera camera = TestClient.get().server.site.cameras.values().iterator().next();
		return Pictures.jpeg(camera.getLabel(), System.currentTimeMillis(), width, height);
	}

	/** The calls decodeJpeg makes; null when the decoding fails. */
	private static ImageData decode(byte[] jpeg, int[] sizeAndColor) {
		JpegDecoder decoder = new JpegDecoder(sizeAndColor[0], sizeAndColor[1], sizeAndColor[0] != 356);
		return decoder.decode(jpeg, 0, jpeg.length) ? decoder.getImage() : null;
	}

	private static RGB rgb(ImageData image, int x, int y) {
		return image.palette.getRGB(image.getPixel(x, y));
	}

	@Test
	void loadsOnAMachineWithoutTheNativeDecoder() throws Exception {
		new JpegDecoder(1, 1); // this class loader holds the library now: no other one can load it
		URL[] classes = { JpegDecoder.class.getProtectionDomain().getCodeSource().getLocation(),
				ImageData.class.getProtectionDomain().getCodeSource().getLocation() };
		try (URLClassLoader other = new URLClassLoader(classes, null)) {
			assertEquals(other, Class.forName(JpegDecoder.class.getName(), true, other).getClassLoader());
		}
	}

	@Test
	void thumbnailsDecodeNativelyWithThePreferenceSet() {
		StandInClient client = TestClient.get();
		SurveillanceCamera camera = client.server.site.cameras.get("cam-1");
		AtomicReference<ImageData> shown = new AtomicReference<ImageData>();
		PlatformUI.getPreferenceStore().setValue("USE_NATIVE_IMAGE_PROCESSOR", true);
		ThumbnailPictureGetter getter = new ThumbnailPictureGetter();
		PlatformUI.getPreferenceStore().setToDefault("USE_NATIVE_IMAGE_PROCESSOR");
		getter.registerDevice(camera.getSurveillanceDevice());
		getter.registerDisplay((cameraId, device, imageData) -> shown.set(imageData));
		getter.start();
		try {
			assertTrue(client.runEventLoop(() -> shown.get() != null, 5000));
		} finally {
			getter.stop();
		}
		ImageData image = shown.get();
		assertEquals(0xFF, image.palette.redMask, "JpegDecoder's palette, not SWT's");
		RGB centre = rgb(image, 160, 120), colour = new RGB(Pictures.color(camera.getLabel()).getRed(),
				Pictures.color(camera.getLabel()).getGreen(), Pictures.color(camera.getLabel()).getBlue());
		assertTrue(Math.abs(centre.red - colour.red) + Math.abs(centre.green - colour.green)
				+ Math.abs(centre.blue - colour.blue) < 12, centre + " for " + colour);
	}

	@Test
	void decodesThePicturesLikeSwt() {
		byte[] jpeg = picture(161, 121); // 483 bytes a line: SWT pads it to 484
		int[] sizeAndColor = JpegDecoder.getSizeAndColor(jpeg);
		assertArrayEquals(new int[] { 161, 121, 1 }, sizeAndColor);
		ImageData image = decode(jpeg, sizeAndColor);
		ImageData swt = new ImageData(new ByteArrayInputStream(jpeg));
		RGB corner = rgb(swt, 0, 120);
		assertNotEquals(corner.red, corner.blue, "a picture that tells red from blue");
		for (int y = 0; y < 121; y++) {
			for (int x = 0; x < 161; x++) {
				RGB expected = rgb(swt, x, y), actual = rgb(image, x, y);
				assertTrue(Math.abs(expected.red - actual.red) <= 2 && Math.abs(expected.green - actual.green) <= 2
						&& Math.abs(expected.blue - actual.blue) <= 2, x + "," + y + ": " + actual + " for " + expected);
			}
		}
		JpegDecoder fromBytes = new JpegDecoder(jpeg);
		assertTrue(fromBytes.decode(jpeg, 0, jpeg.length));
		assertArrayEquals(image.data, fromBytes.getImage().data, "a decoder made from the JPEG decodes it in colour too");
	}

	@Test
	void decodesTheBlackAndWhiteWidthToGrey() {
		byte[] jpeg = picture(356, 121);
		ImageData image = decode(jpeg, JpegDecoder.getSizeAndColor(jpeg));
		ImageData swt = new ImageData(new ByteArrayInputStream(jpeg));
		assertEquals(8, image.depth);
		long difference = 0; // from the luma of SWT's colours; JPEG's clipping makes a few pixels differ more
		for (int y = 0; y < 121; y++) {
			for (int x = 0; x < 356; x++) {
				RGB colour = rgb(swt, x, y);
				difference += Math.abs(rgb(image, x, y).red
						- Math.round(0.299 * colour.red + 0.587 * colour.green + 0.114 * colour.blue));
			}
		}
		assertTrue(difference < 356 * 121, "mean difference " + difference / (356.0 * 121));
	}

	@Test
	void givesNothingForABrokenJpegOrAnotherSize() {
		byte[] jpeg = picture(160, 120);
		byte[] cut = Arrays.copyOf(jpeg, jpeg.length / 2);
		assertArrayEquals(new int[] { 160, 120, 1 }, JpegDecoder.getSizeAndColor(cut));
		assertNull(decode(cut, JpegDecoder.getSizeAndColor(cut)));
		byte[] garbage = jpeg.clone();
		Arrays.fill(garbage, 2, 200, (byte) 0x55);
		assertNull(JpegDecoder.getSizeAndColor(garbage));
		assertFalse(new JpegDecoder(160, 240).decode(jpeg, 0, jpeg.length));
		assertNull(decode(Arrays.copyOfRange(jpeg, 1, jpeg.length), new int[] { 160, 120 }));
	}
}
