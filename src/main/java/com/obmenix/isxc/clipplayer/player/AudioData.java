package com.obmenix.isxc.clipplayer.player;

/**
 * One audio chunk of a clip: its start time, duration and, once loaded, its
 * data.
 */
public class AudioData {
	private final long time;
	private final long duration;
	private byte[] data;

	public AudioData(long time, long duration) {
		this.time = time;
		this.duration = duration;
	}

	/**
	 * Copy constructor.
	 */
	public AudioData(AudioData other) {
		this(other.time, other.duration);
		this.data = other.data;
	}

	public long getTime() {
		return time;
	}

	public long getDuration() {
		return duration;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * @return true once the data is loaded
	 */
	public boolean isInCache() {
		return data != null;
	}
}
