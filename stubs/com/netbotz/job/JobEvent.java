/* Stand-in for the NetBotz client library's job events: tells listeners a job's progress or end. */
package com.netbotz.job;

import java.util.EventObject;

public class JobEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final boolean done;

	public JobEvent(Object source, boolean done) {
		super(source);
		this.done = done;
	}

	public boolean isDone() {
		return done;
	}
}
