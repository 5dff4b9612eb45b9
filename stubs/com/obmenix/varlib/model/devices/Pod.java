/* Stand-in for the maker's varlib library: a sensor/camera pod attached to a NetBotz appliance. */
package com.obmenix.varlib.model.devices;

public class Pod extends Device {
	private static final long serialVersionUID = 1L;

	private final String varId;
	private Location location = new Location("");
	private DeviceStatus status = new DeviceStatus(false);
	private String hostName;
	private String model;

	public Pod(String id, String varId, String label) {
		super(id, label);
		this.varId = varId;
	}

	public String getVarId() {
		return varId;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public DeviceStatus getStatus() {
		return status;
	}

	public void setStatus(DeviceStatus status) {
		this.status = status;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
