package com.obmenix.isxc.clipplayer.player;

/**
 * Loads the pictures and audio of a clip into a {@link Cache}.
 */
public interface ICacheLoader {

	public void cleanUp();

	/**
	 * Sets the cache the loaded pictures and audio go to.
	 */
	public void setCache(Cache cache);

	/**
	 * @return the picture times (and sizes) between the given times
	 */
	public MovieData[] getClipData(long startTime, long stopTime, IProgressCallback progress);

	/**
	 * Loads the pictures between the given times into the cache.
	 *
	 * @param wait
	 *            true to return only once loaded
	 */
	public void getPictures(long startTime, long stopTime, boolean wait);

	/**
	 * @return all audio of the clip, with its data
	 */
	public AudioData[] getAllAudio();

	public AudioData[] getAudioData(long startTime, long stopTime);

	public byte[][] getSignatures();

	public void stopPictureRequest();
}
