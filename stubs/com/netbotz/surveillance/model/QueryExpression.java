/* Stand-in for the NetBotz client library (com.netbotz): the search part of a query. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

public class QueryExpression implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String text;
	private final int tagId;

	private QueryExpression(String text, int tagId) {
		this.text = text;
		this.tagId = tagId;
	}

	/**
	 * @param text
	 *            the words to find in a clip's tag keywords or description, empty for any
	 * @param tagId
	 *            the one tag to find, -1 for any
	 */
	public static QueryExpression createSearchExpression(String text, int tagId) {
		return new QueryExpression(text, tagId);
	}

	public String getText() {
		return text;
	}

	public int getTagId() {
		return tagId;
	}
}
