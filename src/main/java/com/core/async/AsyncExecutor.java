package com.core.async;

/**
 * A fixed set of QueuedExecutor workers; each handed Runnable goes to the worker with the
 * shortest queue.
 */
public class AsyncExecutor {
	private final Worker[] workers;

	static final class Worker extends QueuedExecutor<Runnable> {
		@Override
		public void onNext(Runnable item) {
			item.run();
		}

		@Override
		public boolean onDone() {
			return false;
		}
	}

	/**
	 * count must be at least 1, since execute reads workers[0]. The workers are daemon threads, so
	 * they do not keep the process alive.
	 */
	public AsyncExecutor(int count) {
		workers = new Worker[count];
		for (int i = 0; i < count; i++) {
			workers[i] = new Worker();
			workers[i].setDaemon(true);
			workers[i].start();
		}
	}

	/**
	 * On a tie the earliest worker in the array wins.
	 */
	public void execute(Runnable task) {
		Worker target = workers[0];
		for (Worker worker : workers) {
			if (worker.size() < target.size()) {
				target = worker;
			}
		}
		target.enqueue(task);
	}
}
