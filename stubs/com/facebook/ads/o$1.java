// Plain stand-in for the ad service, written from the project's callers (facebook Native).
package com.facebook.ads;

import java.util.EnumSet;

/**
 * Fills a native ads manager with the batch its loader reports, fetching the flagged images.
 */
public class o$1 implements com.facebook.ads.a.j.Listener {
	private final o manager;
	private final EnumSet<l.b> flags;

	public o$1(o manager, EnumSet<l.b> flags) {
		this.manager = manager;
		this.flags = flags;
	}

	@Override
	public void a(int count) {
		manager.e.clear();
		for (int k = 0; k < count; k++) {
			manager.e.add(new l(new NativeData(manager.c, k, flags)));
		}
		manager.f = 0;
		if (manager.g != null) {
			manager.g.a();
		}
	}

	@Override
	public void a(c error) {
		if (manager.g != null) {
			manager.g.a(error);
		}
	}
}
