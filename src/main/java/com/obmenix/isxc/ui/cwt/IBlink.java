package com.obmenix.isxc.ui.cwt;

import com.obmenix.varlib.model.devices.Device;

import java.util.Map;

/**
 * An item of a view that blinks while active: shows its device's texts and
 * goes idle after a timeout.
 */
@SuppressWarnings("rawtypes")
public interface IBlink {

	public Device getDevice();

	/**
	 * @return the texts shown for the item
	 */
	public Map getTexts();

	public boolean isActive();

	/**
	 * @return the time in milliseconds after which the item goes idle
	 */
	public int getIdleTimeout();

	public void setActive(boolean active);

	/**
	 * Marks the item as updated now.
	 */
	public void updateLastTimeStamp();

	/**
	 * @return the order in which the item became active
	 */
	public int getPosition();
}
