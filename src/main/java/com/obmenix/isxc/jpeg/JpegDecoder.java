package com.obmenix.isxc.jpeg;

import com.obmenix.isxc.logging.Logger;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class JpegDecoder {
	private ImageData _image;
	private byte[] _pixels;
	private boolean isColor;

	static {
		try {
			System.loadLibrary("jpeg_decoder");
		} catch (UnsatisfiedLinkError ule) {
			Logger.getInstance().logError("Unable to load 32 bit decoder", ule);
			try {
				System.loadLibrary("jpeg_decoder64");
			} catch (UnsatisfiedLinkError e) {
				Logger.getInstance().logError("Unable to load 64 decoder", e);
			}

		}
	}

	public JpegDecoder(byte[] data) {
		int[] size = getSizeAndColor(data);
		PaletteData pd = new PaletteData(0xFF, 0xFF00, 0xFF0000);
		_image = new ImageData(size[0], size[1], 24, pd);
		_pixels = _image.data;
		isColor = true;
	}

	public JpegDecoder(int width, int height) {
		this(width, height, true);
	}

	public JpegDecoder(int width, int height, boolean isColor) {
		int depth = 24;
		PaletteData pd = new PaletteData(0xFF, 0xFF00, 0xFF0000);
		if (!isColor) {
			depth = 8;
			pd = new PaletteData(0xFF, 0xFF, 0xFF);
		}
		this.isColor = isColor;
		_image = new ImageData(width, height, depth, pd);
		_pixels = _image.data;
	}

	public ImageData getImage() {
		return _image;
	}

	public boolean decode(byte[] buf, int offset, int length) {
		boolean results = false;
		try {
			results = decode(_pixels, _image.width, _image.height, buf, offset, length, isColor);
		} catch (Exception e) {
			Logger.getInstance().logError("Unable to decode image", e);
		}
		return results;
	}

	public static native int[] getSizeAndColor(byte[] data);

	private native boolean decode(byte[] image, int width, int height, byte[] data, int offset, int length,
			boolean isColor);
}
