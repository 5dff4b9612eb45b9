package com.obmenix.isxc.clipplayer.player;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The pictures and audio of a clip loaded so far, by time.
 */
public class Cache {
	private final Map<Long, byte[]> pictures = new ConcurrentSkipListMap<Long, byte[]>();
	private final Map<Long, byte[]> audio = new ConcurrentSkipListMap<Long, byte[]>();

	public void addPicture(long time, byte[] data) {
		if (data != null) {
			pictures.put(time, data);
		}
	}

	public void addAudio(long time, byte[] data) {
		if (data != null) {
			audio.put(time, data);
		}
	}

	/**
	 * @return the picture at the time, or null if not loaded
	 */
	public byte[] getPicture(long time) {
		return pictures.get(time);
	}

	/**
	 * @return the audio starting at the time, or null if not loaded
	 */
	public byte[] getAudio(long time) {
		return audio.get(time);
	}

	public int getPictureCount() {
		return pictures.size();
	}
}
