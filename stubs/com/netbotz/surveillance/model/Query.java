/* Stand-in for the NetBotz client library (com.netbotz): a clip query: a date range, a search expression and a clip split. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

public class Query implements Serializable {
	private static final long serialVersionUID = 1L;
	private QueryDate date;
	private QueryExpression expression;
	private QueryClipSplit clipSplit;

	public QueryDate getDate() {
		return date;
	}

	public void setDate(QueryDate date) {
		this.date = date;
	}

	public QueryExpression getExpression() {
		return expression;
	}

	public void setExpression(QueryExpression expression) {
		this.expression = expression;
	}

	public QueryClipSplit getClipSplit() {
		return clipSplit;
	}

	public void setClipSplit(QueryClipSplit clipSplit) {
		this.clipSplit = clipSplit;
	}
}
