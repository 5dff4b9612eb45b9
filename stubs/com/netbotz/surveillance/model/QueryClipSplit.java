/* Stand-in for the NetBotz client library (com.netbotz): how a query splits the clips it finds. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

public class QueryClipSplit implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Type that splits clips into pieces of one minute at the most. */
	public static final int TYPE_MINUTE = 1;
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
