/* Stand-in for the NetBotz client library's utilities: an immutable pair of values. */
package com.netbotz.util;

public final class Pair<A, B> {
	public final A first;
	public final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
