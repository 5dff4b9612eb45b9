/* Stand-in for the maker's varlib library: the location of a device, as display values by key. */
package com.obmenix.varlib.model.devices;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Location implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String LOCATION = "LOCATION"; //$NON-NLS-1$

	private final Map<String, String> displayValues = new HashMap<String, String>();

	public Location(String location) {
		displayValues.put(LOCATION, location);
	}

	public String getDisplayValue(String key) {
		return displayValues.get(key);
	}
}
