package com.obmenix.isxc.clipplayer.player;

import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.SurveillanceCamera;

/**
 * Something that holds a clip a player can play.
 */
public interface IClipContainer {

	public SurveillanceCamera getCamera();

	public Clip getClip();

	/**
	 * @return true if the loading of the cache should not stop at the clip's
	 *         stop time
	 */
	public boolean ignoreTimeForCacheFetch();
}
