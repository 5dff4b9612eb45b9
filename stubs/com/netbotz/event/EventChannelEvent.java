/* Stand-in for the NetBotz client library's event channel: the base of the events it carries. */
package com.netbotz.event;

import java.util.EventObject;

public class EventChannelEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public EventChannelEvent(Object source) {
		super(source);
	}
}
