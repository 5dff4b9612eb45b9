package com.obmenix.isxc.surveillance.model;

import com.obmenix.isxc.clipplayer.player.IClipContainer;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.SurveillanceCamera;

/**
 * <p>
 * The class <code>CameraClip</code> acts as a wrapper around a {@link Clip}. It
 * allows the clip to exist as a valid {@link IClipContainer}.
 * </p>
 * 
 * 
 */
public class CameraClip
	implements IClipContainer {
	/**
	 * The camera that produced the wrapped clip.
	 */
	SurveillanceCamera camera;

	/**
	 * The wrapped clip item.
	 */
	public Clip clip;

	/**
	 * The constructor for this class.
	 * 
	 * @param camera
	 *            The camera that the clip came from.
	 * @param clip
	 *            The wrapped clip item.
	 */
	public CameraClip(SurveillanceCamera camera, Clip clip) {
		this.camera = camera;
		this.clip = clip;
	}

	/**
	 * @see com.obmenix.isxc.clipplayer.player.IClipContainer#getCamera()
	 */
	public SurveillanceCamera getCamera() {
		return camera;
	}

	/**
	 * @see com.obmenix.isxc.clipplayer.player.IClipContainer#getClip()
	 */
	public Clip getClip() {
		return clip;
	}

	public String getCameraId() {
		return clip.getCameraId();
	}

	public int getFrameCount() {
		return clip.getFrameCount();
	}

	public long getStartTime() {
		return clip.getStartTime();
	}

	public long getStopTime() {
		return clip.getStopTime();
	}

	public boolean hasAudio() {
		return clip.hasAudio();
	}

	public boolean isSigned() {
		return clip.isSigned();
	}

	public boolean isTagged() {
		return clip.isTagged();
	}

	/**
	 * @return the description of the clip's tag, or an empty string if the clip
	 *         has no tag
	 */
	public String getTagDescription() {
		String retValue = "";
		if (clip.getTag() != null) {
			retValue = clip.getTag().getDescription();
		}
		return retValue;
	}

	/**
	 * @return the keywords of the clip's tag, or an empty string if the clip
	 *         has no tag
	 */
	public String getTagKeywords() {
		String retValue = "";
		if (clip.getTag() != null) {
			retValue = clip.getTag().getKeywordsAsString();
		}
		return retValue;
	}

	/**
	 * camera clips will never ignore the time when loading
	 * 
	 * @return whether time should be considered as a stopping criterion
	 */
	@Override
	public boolean ignoreTimeForCacheFetch() {
		return false;
	}
}
