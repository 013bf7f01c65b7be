/*
 * Tests the executor's threading. A two-worker AsyncExecutor runs each handed Runnable off the
 * calling thread and on at most two threads. A single Worker keeps draining its queue after an
 * item throws, and its thread ends once finish() is called.
 */
package com.core.async;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AsyncExecutorTest {
	@Test
	public void everyHandedItemRunsOnAWorker() throws Exception {
		AsyncExecutor executor = new AsyncExecutor(2);
		final Set<Thread> threads = Collections.synchronizedSet(new HashSet<Thread>());
		final CountDownLatch done = new CountDownLatch(200);
		for (int i = 0; i < 200; i++) {
			executor.execute(new Runnable() {
				public void run() {
					threads.add(Thread.currentThread());
					done.countDown();
				}
			});
			// Pausing briefly every 20 items lets the workers drain between bursts, so items reach
			// both busy and idle workers.
			if (i % 20 == 0)
				Thread.sleep(1);
		}
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertFalse(threads.contains(Thread.currentThread()));
		// The pool size of 2 caps the number of distinct threads that run items.
		assertTrue(threads.size() <= 2);
	}

	@Test
	public void finishEndsAWorkerAndAFailingItemDoesNot() throws Exception {
		final CountDownLatch ran = new CountDownLatch(1);
		QueuedExecutor<Runnable> worker = new AsyncExecutor.Worker();
		worker.start();
		worker.enqueue(new Runnable() {
			public void run() {
				throw new IllegalStateException("item fails");
			}
		});
		worker.enqueue(new Runnable() {
			public void run() {
				ran.countDown();
			}
		});
		// The second item counting down shows the worker thread survived the exception thrown by
		// the first item.
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		worker.finish();
		// The bounded join keeps the test from hanging if finish() did not end the worker's loop;
		// isAlive then confirms it ended.
		worker.join(5000);
		assertFalse(worker.isAlive());
	}
}
