/* Stand-in for the NetBotz client library's thread scheduler: runs jobs on daemon worker threads. */
package com.netbotz.threadsched;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPool {
	private static final ThreadPool INSTANCE = new ThreadPool();

	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ThreadPool worker " + count.incrementAndGet()); //$NON-NLS-1$
			thread.setDaemon(true);
			return thread;
		}
	});

	private ThreadPool() {
	}

	public static ThreadPool getInstance() {
		return INSTANCE;
	}

	public void scheduleJob(final CancellableJob job) {
		executor.execute(new Runnable() {
			public void run() {
				job.execute();
			}
		});
	}
}
