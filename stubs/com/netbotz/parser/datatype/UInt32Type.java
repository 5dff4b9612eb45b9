/* Stand-in for the NetBotz client library (com.netbotz): an unsigned 32 bit variable value. */
package com.netbotz.parser.datatype;

import java.io.Serializable;

public class UInt32Type implements Serializable {
	private static final long serialVersionUID = 1L;
	private final long value;

	public UInt32Type(long value) {
		this.value = value & 0xFFFFFFFFL;
	}

	public long getValue() {
		return value;
	}
}
