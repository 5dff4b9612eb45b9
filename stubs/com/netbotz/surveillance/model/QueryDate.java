/* Stand-in for the NetBotz client library (com.netbotz): the date part of a query. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

public class QueryDate implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Type of a date that is a range from a start to a stop time; other types take any time. */
	public static final int TYPE_RANGE = 1;
	private int type;
	private long startTime;
	private long stopTime;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}
}
