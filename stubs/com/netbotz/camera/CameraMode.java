/* Stand-in for the NetBotz client library (com.netbotz): a camera picture mode. */
package com.netbotz.camera;

import java.io.Serializable;

public class CameraMode implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String id;
	private final int width;
	private final int height;

	public CameraMode(String id, String name, int width, int height) {
		this.id = id;
		this.width = width;
		this.height = height;
	}

	public String getId() {
		return id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CameraMode && ((CameraMode) obj).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
