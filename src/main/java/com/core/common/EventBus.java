package com.core.common;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A process-wide event bus holding listeners by weak reference, so registering never keeps a
 * listener alive.
 */
public class EventBus {
	private static final EventBus instance = new EventBus();
	
	private final SparseArray<ArrayList<WeakReference<EventListener>>> listenersByEvent = new SparseArray<ArrayList<WeakReference<EventListener>>>();
	private final ArrayList<WeakReference<EventListener>> listeners = new ArrayList<WeakReference<EventListener>>();
	
	/**
	 * Register and unregister requests made while a dispatch is queued are deferred here. They run
	 * at the next sendEvent or requireEvent, so listener lists are not changed mid-iteration. A
	 * dispatch holds the lock while it walks a list, and dispatching counts the queued ones.
	 */
	private final Queue<Runnable> pendingTasks = new LinkedList<Runnable>();
	private final Object lock = new Object();
	private int dispatching = 0;

	private void removeListener(WeakReference<EventListener> reference) {
		EventListener listener = reference.get();
		if (listener == null)
			return;
		
		for (WeakReference<EventListener> ref : listeners) {
			if (ref.get() == listener) {
				ref.clear();
				listeners.remove(ref);
				break;
			}
		}
	}

	/**
	 * One WeakReference is kept per listener across all events, so removeListener and the
	 * per-event lists point at the same object. Registering a listener twice for one event adds it
	 * twice to that event's list.
	 */
	private void addListener(WeakReference<EventListener> reference, int... events) {
		EventListener listener = reference.get();
		if (listener == null)
			return;
		
		// Reuse the reference already held for this listener, if any
		WeakReference<EventListener> ref = null;
		for (WeakReference<EventListener> existing : listeners) {
			if (existing.get() == listener) {
				ref = existing;
				break;
			}
		}
		if (ref == null) {
			listeners.add(reference);
			ref = reference;
		}
		
		for (int event : events) {
			ArrayList<WeakReference<EventListener>> list = listenersByEvent.get(event);
			if (list == null) {
				list = new ArrayList<WeakReference<EventListener>>();
				listenersByEvent.put(event, list);
			}
			list.add(ref);
		}
	}

	/**
	 * The list for an event is dropped once it becomes empty, so requireEvent reports false for
	 * it. The shared reference is not cleared, so the listener stays on its other events.
	 */
	private void removeListenerFromEvents(WeakReference<EventListener> reference, int... events) {
		EventListener listener = reference.get();
		if (listener == null)
			return;
		
		for (int event : events) {
			ArrayList<WeakReference<EventListener>> list = listenersByEvent.get(event);
			if (list != null) {
				for (WeakReference<EventListener> ref : list) {
					if (ref.get() == listener) {
						list.remove(ref);
						break;
					}
				}
				if (list.size() == 0)
					listenersByEvent.remove(event);
			}
		}
	}

	public interface EventListener {
		void onReceiveEvent(int event, Object... args);
	}

	public static EventBus bus() {
		return instance;
	}

	/**
	 * Deferred requests are flushed first, so the answer includes earlier register and unregister
	 * calls. Only a listener that is still alive counts.
	 */
	public boolean requireEvent(final int event) {
		synchronized (lock) {
			if (pendingTasks.size() > 0) {
				Runnable task;
				while ((task = pendingTasks.poll()) != null)
					task.run();
			}
			
			ArrayList<WeakReference<EventListener>> list = listenersByEvent.get(event);
			if (list != null)
				for (WeakReference<EventListener> ref : list)
					if (ref.get() != null)
						return true;
			return false;
		}
	}

	public void sendEvent(final int event, final Object... args) {
		synchronized (lock) {
			if (pendingTasks.size() > 0) {
				Runnable task;
				while ((task = pendingTasks.poll()) != null)
					task.run();
			}
			
			dispatching++;
			// Delivery happens later on SdkEnv's poster, not on the caller's thread. dispatching
			// stays above zero until every posted task has run.
			SdkEnv.post(new Runnable() {
				@Override
				public void run() {
					synchronized (lock) {
						ArrayList<WeakReference<EventListener>> list = listenersByEvent.get(event);
						if (list != null) {
							// The list is walked from the end, so removing a cleared reference does
							// not skip the next entry.
							int i = list.size() - 1;
							while (i >= 0) {
								WeakReference<EventListener> ref = list.get(i);
								EventListener listener = ref.get();
								if (listener != null) {
									try {
										// A listener that throws is logged and does not stop delivery
										// to the others.
										listener.onReceiveEvent(event, args);
									} catch (Exception e) {
										e.printStackTrace();
									} catch (Error e) {
										e.printStackTrace();
									}
								} else {
									list.remove(ref);
								}
								i--;
							}
						}
						dispatching--;
					}
				}
			});
		}
	}

	public void register(final EventListener listener, int... events) {
		synchronized (lock) {
			final WeakReference<EventListener> reference = new WeakReference<EventListener>(
					listener);

			if (dispatching > 0) {
				pendingTasks.add(new Runnable() {
					@Override
					public void run() {
						addListener(reference, events);
					}
				});
			} else {
				addListener(reference, events);
			}
		}
	}

	public void unregister(final EventListener listener, int... events) {
		synchronized (lock) {
			final WeakReference<EventListener> reference = new WeakReference<EventListener>(
					listener);

			if (dispatching > 0) {
				pendingTasks.add(new Runnable() {
					@Override
					public void run() {
						removeListenerFromEvents(reference, events);
					}
				});
			} else {
				removeListenerFromEvents(reference, events);
			}
		}
	}

	public void unregister(final EventListener listener) {
		synchronized (lock) {
			final WeakReference<EventListener> reference = new WeakReference<EventListener>(
					listener);

			if (dispatching > 0) {
				pendingTasks.add(new Runnable() {
					@Override
					public void run() {
						removeListener(reference);
					}
				});
			} else {
				removeListener(reference);
			}
		}
	}
}
