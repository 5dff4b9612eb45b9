package com.obmenix.isxc.clipplayer.player;

import com.netbotz.job.JobEvent;

/**
 * Receives the pictures and audio of a clip as they arrive.
 */
public interface ClipDataListener {

	/**
	 * @param data
	 *            the picture bytes
	 * @param indicator
	 *            the time of the picture
	 */
	public void pictureReceived(byte[] data, long indicator);

	/**
	 * @param data
	 *            the audio bytes
	 * @param indicator
	 *            the start time of the audio
	 */
	public void audioReceived(byte[] data, long indicator);

	public void jobEvent(JobEvent event);
}
