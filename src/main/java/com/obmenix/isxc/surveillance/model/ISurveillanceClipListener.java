package com.obmenix.isxc.surveillance.model;

import com.netbotz.surveillance.model.SurveillanceClipList;

import java.util.List;

/**
 * Listener for notification of updates to the clips for the surveillance model.
 * 
 * 
 */
public interface ISurveillanceClipListener {

	/**
	 * Clip list/clips have been added to the model. This will be reported if
	 * clips are loaded or a live clip is stopped.
	 * 
	 * @param newClips
	 *            the new clips and associated clip lists that have been added.
	 */
	void surveillanceClipsAdded(List<SurveillanceClipList> newClips);

	/**
	 * Clip list/clips have been removed to the model. This will be reported if
	 * a clip is removed from a clip list.
	 * 
	 * @param oldClips
	 *            the clips and associated clip lists that have been removed.
	 */
	void surveillanceClipsRemoved(List<SurveillanceClipList> oldClips);

	/**
	 * Clip lists have been updated.
	 * 
	 * @param updatedClips
	 *            the clips and associated clip lists that have been updated.
	 */
	void surveillanceClipsUpdated(List<SurveillanceClipList> updatedClips);
}
