package com.obmenix.isxc.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growing list of primitive longs.
 */
public class LongList implements Serializable {
	private static final long serialVersionUID = 1L;

	private long[] values = new long[16];
	private int size;

	public void add(long value) {
		if (size == values.length) {
			values = Arrays.copyOf(values, size * 2);
		}
		values[size++] = value;
	}

	public long get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return values[index];
	}

	public int size() {
		return size;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LongList) {
			LongList other = (LongList) obj;
			return Arrays.equals(values, 0, size, other.values, 0, other.size);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(Arrays.copyOf(values, size));
	}

	@Override
	public String toString() {
		return Arrays.toString(Arrays.copyOf(values, size));
	}
}
