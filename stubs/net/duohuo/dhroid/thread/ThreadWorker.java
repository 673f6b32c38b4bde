// Stand-in for the net.duohuo.dhroid framework (not served by any registry): runs work on background threads
package net.duohuo.dhroid.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadWorker {

	// daemon threads, so a pending task never keeps the process alive
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ThreadWorker");
			t.setDaemon(true);
			return t;
		}
	});

	public static void executeRunalle(Runnable runnable) {
		executor.execute(runnable);
	}
}
