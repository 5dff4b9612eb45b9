/* Stand-in for the NetBotz client library (com.netbotz): an appliance variable: its class, id, enclosure id and label. */
package com.netbotz.parser.variable;

import java.io.Serializable;

public abstract class NbVariable implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String typeClass;
	private final String id;
	private final String encId;
	private final String label;

	protected NbVariable(String typeClass, String id, String encId, String label) {
		this.typeClass = typeClass;
		this.id = id;
		this.encId = encId;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getEncId() {
		return encId;
	}
}
