/* Stand-in for the NetBotz client library (com.netbotz): a recorded clip of one camera. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

public class Clip implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String cameraId;
	private final long startTime;
	private final long stopTime;
	private final int frameCount;
	private final boolean audio;
	private final boolean signed;
	private ClipTag tag;

	public Clip(String cameraId, long startTime, long stopTime, int frameCount, boolean audio, boolean signed) {
		this.cameraId = cameraId;
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.frameCount = frameCount;
		this.audio = audio;
		this.signed = signed;
	}

	public String getCameraId() {
		return cameraId;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public boolean hasAudio() {
		return audio;
	}

	public boolean isSigned() {
		return signed;
	}

	public boolean isTagged() {
		return tag != null;
	}

	public ClipTag getTag() {
		return tag;
	}

	public void setTag(ClipTag tag) {
		this.tag = tag;
	}

	/** A clip is one camera's recording from its start time. */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Clip && ((Clip) obj).cameraId.equals(cameraId) && ((Clip) obj).startTime == startTime;
	}

	@Override
	public int hashCode() {
		return cameraId.hashCode() * 31 + Long.hashCode(startTime);
	}
}
