/* Stand-in for the NetBotz client library's thread scheduler: a unit of work run by the ThreadPool. */
package com.netbotz.threadsched;

public interface ThreadJob {

	public void doJob();

	/**
	 * @return a key naming the job
	 */
	public String getKey();
}
