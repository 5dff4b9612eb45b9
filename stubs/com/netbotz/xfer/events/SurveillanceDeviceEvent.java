/* Stand-in for the NetBotz client library (com.netbotz): the server's word that its surveillance devices changed. */
package com.netbotz.xfer.events;

import com.netbotz.event.EventChannelEvent;

public class SurveillanceDeviceEvent extends EventChannelEvent {
	private static final long serialVersionUID = 1L;
	/** Type of the event sent when camera licences changed. */
	public static final int LICENSE_CHANGED = 1;
	private final int eventType;

	public SurveillanceDeviceEvent(Object source, int eventType) {
		super(source);
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
