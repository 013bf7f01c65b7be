/*
 * Runs as its own thread that drains a queue, passing each item to onNext. When the queue is empty
 * it asks onDone whether to stop, and otherwise sleeps until enqueue or finish wakes it. start
 * must be used, so that running is set before the loop checks it.
 */
package com.core.async;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class QueuedExecutor<T> extends Thread {
	private final Object lock = new Object();
	boolean running;
	
	public abstract void onNext(T item);
	public abstract boolean onDone();
	
	public final boolean remove(T item) {
		return queue.remove(item);
	}
	
	public final boolean enqueue(T item) {
		if (queue.offer(item)) {
			synchronized (lock) {
				lock.notify();
			}
			return true;
		}
		return false;
	}
	
	public final void clear() {
		queue.clear();
	}

	public final int size() {
		return queue.size();
	}
	
	LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<T>(); 
	
	@Override
	public synchronized void start() {
		running = true;
		super.start();
	}

	public final void finish() {
		running = false;
		synchronized (lock) {
			lock.notify();
		}
	}
	
	@Override
	public void run() {
		while (running) {
			try {
				T t = queue.poll();
			
				if (t != null) {
					onNext(t);
				} else if (onDone()) {
					break;
				} else {
					synchronized (lock) {
						// Checking again under the lock means an item enqueued just after the poll
						// still prevents the wait, since its notify cannot run until the wait has
						// released the lock.
						if (running && queue.isEmpty())
							lock.wait();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		queue.clear();
		queue = null;
	}

}
