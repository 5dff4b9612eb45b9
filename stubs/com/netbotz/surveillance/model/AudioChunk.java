/* Stand-in for the NetBotz client library (com.netbotz): the audio recorded from one time of a clip. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

public class AudioChunk implements Serializable {
	private static final long serialVersionUID = 1L;
	private final long time;
	private final byte[] bytes;

	public AudioChunk(long time, byte[] bytes) {
		this.time = time;
		this.bytes = bytes;
	}

	public long getTime() {
		return time;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
