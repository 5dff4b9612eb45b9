/* Stand-in for the NetBotz client library (com.netbotz): a sensor variable of an appliance and its value. */
package com.netbotz.parser.variable.sensor;

import com.netbotz.parser.variable.NbVariable;

public class NbSensor extends NbVariable {
	private static final long serialVersionUID = 1L;
	private final Object value;

	public NbSensor(String typeClass, String id, String encId, String label, Object value) {
		super(typeClass, id, encId, label);
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
