package com.obmenix.isxc.license;

import java.io.Serializable;

/**
 * A licence key as sent by the server.
 */
public class LicenseKey implements Serializable {
	private static final long serialVersionUID = 1L;
}
