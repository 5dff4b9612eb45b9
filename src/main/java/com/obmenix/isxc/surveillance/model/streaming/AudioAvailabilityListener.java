/*
 * Callback that reports audio becoming available or unavailable.
 */
package com.obmenix.isxc.surveillance.model.streaming;

import java.util.EventListener;

public interface AudioAvailabilityListener extends EventListener {
	public void audioAvailabilityChanged(boolean available);
}
