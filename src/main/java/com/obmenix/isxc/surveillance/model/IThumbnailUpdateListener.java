package com.obmenix.isxc.surveillance.model;

import java.util.Collection;

/**
 * Listener that can be registered to a <code>SurveillanceModel</code>. This
 * listener will be notified if a thumbnail arrives to update view with thumbnails.
 * 
 * 
 */
public interface IThumbnailUpdateListener {
	/**
	 * Notification that a new thumbnail has arrived.
	 * 
	 * @param thumbnail
	 *            the new thumbnail that arrived
	 */
	public void update(Thumbnail thumbnail);

	/**
	 * Notification to update the thumbnails because the minimum length of time
	 * that the thumbnail will be left up in the view before updating to the view
	 * has elapsed.
	 */
	public void timedUpdate(Collection<Thumbnail> thumbnails);
	
	/**
	 * Notification to update the thumbnails because this thumbnail contains text.
	 */
	public void textUpdate(Thumbnail thumbnail);
}
