/* Stand-in for the NetBotz client library (com.netbotz): the clips found for one camera. */
package com.netbotz.surveillance.model;

import java.util.ArrayList;

public class SurveillanceClipList extends ArrayList<Clip> {
	private static final long serialVersionUID = 1L;
	private final SurveillanceDevice device;

	public SurveillanceClipList(SurveillanceDevice device) {
		this.device = device;
	}

	public SurveillanceDevice getSurveillanceDevice() {
		return device;
	}
}
