/*
 * Tests the event bus through SdkEnv's static register, send and unregister calls. Each Recorder
 * appends its name, the event number and the first argument to the shared list got, so one
 * delivery of event 1 with "x" to "a" reads "a1x". Dispatch is posted to the main looper, so each
 * test drains it with idle() before checking got. setUp clears SdkEnv's stored context, then calls
 * onCreate with a freshly built activity.
 */
package com.core.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
	final ArrayList<String> got = new ArrayList<String>();

	class Recorder implements EventBus.EventListener {
		final String name;

		Recorder(String name) {
			this.name = name;
		}

		public void onReceiveEvent(int event, Object... args) {
			// Reads args[0], so every sendEvent in these tests passes at least one argument.
			got.add(name + event + args[0]);
		}
	}

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkEnv.env().context = null;
		SdkEnv.onCreate(activity, "pub", "bus");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eventsReachTheirListenersOnTheMainLooper() {
		Recorder a = new Recorder("a");
		SdkEnv.registerEvent(a, 1, 2);
		SdkEnv.sendEvent(1, "x");
		// sendEvent only queues the dispatch, so nothing arrives until the main looper is idled.
		assertTrue(got.isEmpty());
		idle();
		assertEquals("[a1x]", got.toString());
		// requireEvent tells whether any listener is registered for an event: a holds 2, while
		// nobody holds 3.
		assertTrue(SdkEnv.requireEvent(2));
		assertFalse(SdkEnv.requireEvent(3));
	}

	@Test
	public void listenersAreRemovedPerEventOrWhole() {
		Recorder a = new Recorder("a");
		Recorder b = new Recorder("b");
		SdkEnv.registerEvent(a, 1, 2);
		SdkEnv.registerEvent(b, 1);
		// Removes a from event 1 only; a still hears event 2 below.
		SdkEnv.unregisterEvents(a, 1);
		SdkEnv.sendEvent(1, "x");
		idle();
		assertEquals("[b1x]", got.toString());
		SdkEnv.sendEvent(2, "y");
		idle();
		assertEquals("[b1x, a2y]", got.toString());
		// removeEventListener drops a from every event it registered for, so "z" reaches no one.
		SdkEnv.removeEventListener(a);
		SdkEnv.sendEvent(2, "z");
		idle();
		assertEquals("[b1x, a2y]", got.toString());
		SdkEnv.unregisterEvents(b, 1);
		// With b gone, event 1 has no listener left.
		assertFalse(SdkEnv.requireEvent(1));
	}

	@Test
	public void registersDuringAQueuedDispatchWaitAndAThrowingListenerStopsNoOne() {
		Recorder a = new Recorder("a");
		SdkEnv.registerEvent(new EventBus.EventListener() {
			public void onReceiveEvent(int event, Object... args) {
				throw new IllegalStateException("listener fails");
			}
		}, 1);
		// The throwing listener is registered ahead of a, yet a still gets "x", so one listener's
		// exception does not stop delivery to the rest.
		SdkEnv.registerEvent(a, 1);
		SdkEnv.sendEvent(1, "x");
		Recorder late = new Recorder("late");
		// Registered after "x" was queued but before the looper ran, so late misses "x" and only
		// hears "y".
		SdkEnv.registerEvent(late, 1);
		idle();
		assertEquals("[a1x]", got.toString());
		assertTrue(SdkEnv.requireEvent(1));
		SdkEnv.sendEvent(1, "y");
		idle();
		// The expected order puts late before a for "y", even though a registered first.
		assertEquals("[a1x, late1y, a1y]", got.toString());

		// Both dispatches are queued, so an unregister during the second waits until it is done.
		final Recorder b = new Recorder("b");
		SdkEnv.registerEvent(b, 2);
		EventBus.EventListener remover = (event, args) -> SdkEnv.unregisterEvents(b, 2);
		SdkEnv.registerEvent(remover, 2);
		SdkEnv.sendEvent(1, "v");
		SdkEnv.sendEvent(2, "w");
		idle();
		assertEquals("[a1x, late1y, a1y, late1v, a1v, b2w]", got.toString());
		SdkEnv.removeEventListener(remover);
	}
}
