/* Stand-in for the NetBotz client library (com.netbotz): the surveillance settings of one camera. */
package com.netbotz.camera;

import java.io.Serializable;

public class SurveillanceCameraSettings implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean licensed;
	private int idleTimeout = -1;

	public boolean isLicensed() {
		return licensed;
	}

	/** @return the idle timeout in milliseconds, -1 for the default */
	public int getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(int idleTimeout) {
		this.idleTimeout = idleTimeout;
	}
}
