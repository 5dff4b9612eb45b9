package com.obmenix.isxc.logging;

import java.util.logging.Level;

/**
 * The client's logger, writing through java.util.logging.
 */
public final class Logger {
	private static final Logger INSTANCE = new Logger();

	private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.obmenix.isxc"); //$NON-NLS-1$

	private Logger() {
	}

	public static Logger getInstance() {
		return INSTANCE;
	}

	/**
	 * Logs an error with its cause.
	 */
	public void logError(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}
}
