/* Stand-in for the NetBotz client library (com.netbotz): where a piece of a clip's audio starts and how long it lasts. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

public class AudioInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final long startTime;
	private final long duration;

	public AudioInfo(long startTime, long duration) {
		this.startTime = startTime;
		this.duration = duration;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getDuration() {
		return duration;
	}
}
