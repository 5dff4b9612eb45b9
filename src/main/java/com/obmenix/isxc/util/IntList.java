package com.obmenix.isxc.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growing list of primitive ints.
 */
public class IntList implements Serializable {
	private static final long serialVersionUID = 1L;

	private int[] values = new int[16];
	private int size;

	public void add(int value) {
		if (size == values.length) {
			values = Arrays.copyOf(values, size * 2);
		}
		values[size++] = value;
	}

	public int get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return values[index];
	}

	public int size() {
		return size;
	}
}
