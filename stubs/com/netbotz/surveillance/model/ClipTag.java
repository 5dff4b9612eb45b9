/* Stand-in for the NetBotz client library (com.netbotz): the tag of a clip: its time span, description and keywords. */
package com.netbotz.surveillance.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClipTag implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private final long startTime;
	private final long stopTime;
	private String description;
	private final List<String> keywords = new ArrayList<String>();

	/** A tag with id 0 is new: the server gives it an id when it is stored. */
	public ClipTag(int id, long startTime, long stopTime, String description, List<String> keywords) {
		this.id = id;
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.description = description;
		this.keywords.addAll(keywords);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isNew() {
		return id == 0;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public String getKeywordsAsString() {
		return String.join(", ", keywords);
	}
}
