/* Stand-in for the NetBotz client library's thread scheduler: a ThreadJob that can be cancelled. */
package com.netbotz.threadsched;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CancellableJob {
	private static final Logger LOGGER = Logger.getLogger(CancellableJob.class.getName());

	private final ThreadJob job;
	private Thread runner;
	private boolean cancelled;

	public CancellableJob(ThreadJob job) {
		this.job = job;
	}

	/**
	 * Cancels the job: a job not started yet never runs; a running job is interrupted if
	 * <code>mayInterrupt</code>.
	 */
	public synchronized void cancel(boolean mayInterrupt) {
		cancelled = true;
		if (mayInterrupt && runner != null) {
			runner.interrupt();
		}
	}

	/** Runs the job on the calling (worker) thread, unless it was cancelled. */
	void execute() {
		synchronized (this) {
			if (cancelled) {
				return;
			}
			runner = Thread.currentThread();
		}
		String name = runner.getName();
		runner.setName(name + " [" + job.getKey() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			job.doJob();
		} catch (RuntimeException e) {
			LOGGER.log(Level.WARNING, "Job " + job.getKey() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			synchronized (this) {
				runner.setName(name);
				runner = null;
				// a cancel(true) that came in late must not reach the worker's next job
				Thread.interrupted();
			}
		}
	}
}
