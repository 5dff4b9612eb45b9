package com.obmenix.isxc.clipplayer.player;

/**
 * The time and size of one picture of a clip.
 */
public class MovieData {
	private final long time;
	private int size;

	public MovieData(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
